package hc.mhis.paic.com.essclibrary.scancode.activity;

import android.app.Application;
import android.util.DisplayMetrics;

/**
 * Keeps the screen's size, from which the scan screen sizes its scan frame.
 */
public class ZXingLibrary {
    public static int screenWidth;
    public static int screenHeight;

    public static void initDisplayOpinion(Application application) {
        DisplayMetrics metrics = application.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }
}
