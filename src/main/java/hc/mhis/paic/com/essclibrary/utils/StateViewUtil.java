/*
 * Sets the activity's status bar to one color.
 */
package hc.mhis.paic.com.essclibrary.utils;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

public class StateViewUtil {

    /**
     * Paints the status bar in color.
     */
    public static void setSVColor(Activity activity, int color) {
        Window window = activity.getWindow();
        // setStatusBarColor takes effect only with translucency cleared and the window drawing
        // system bar backgrounds.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }
}
