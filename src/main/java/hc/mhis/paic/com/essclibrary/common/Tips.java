package hc.mhis.paic.com.essclibrary.common;

/**
 * Prompts for the detector's tips codes that the face screen does not word itself.
 */
public class Tips {
    public static final int TIPS_TOO_DARK = 1002;

    public static String getDescription(int tipsCode) {
        if (tipsCode == TIPS_TOO_DARK) {
            return "光线太暗，请到明亮处";
        }
        return "请将人脸置于框内";
    }
}
