package hc.mhis.paic.com.essclibrary.listener;

import com.pingan.ai.request.biap.bean.CheckPhotoReultBean;

/**
 * The face check's outcome: getCode() is "001" when the server accepted the photo, "002" when it
 * refused it and "004" when the user left.
 */
public interface PingAnFaceLitener {
    void onResult(CheckPhotoReultBean bean);
}
