package hc.mhis.paic.com.essclibrary.listener;

/**
 * The portal screen's callback: what the portal page hands back.
 */
public interface ESSCCallBack {
    void onResult(String result);
}
