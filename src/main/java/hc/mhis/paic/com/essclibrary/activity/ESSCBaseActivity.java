/*
 * Base screen for the library's activities. onCreate sets the layout the subclass names and then
 * hands control to baseInit. Helpers cover the back key, starting other library screens with
 * optional extras, colouring the title bar and showing short toasts.
 */
package hc.mhis.paic.com.essclibrary.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import hc.mhis.paic.com.essclibrary.R;
import hc.mhis.paic.com.essclibrary.utils.StateViewUtil;

public abstract class ESSCBaseActivity extends AppCompatActivity {


    /**
     * A value of zero or less skips setContentView, so baseInit then runs with no layout set by
     * this class and must not look up views from one.
     */
    protected abstract int getLayoutId();

    protected abstract void baseInit(Bundle savedInstanceState);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int contentRes = getLayoutId();
        if (contentRes > 0) {
            setContentView(contentRes);
        }
        // The layout is set first so that baseInit can find its views; baseInit still runs when no
        // layout was set.
        baseInit(savedInstanceState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a back press finishes the screen; repeats while the key is held,
        // and every other key, go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    protected void openActivity(Class<? extends ESSCBaseActivity> activityClass) {
        openActivity(activityClass, null);
    }

    protected void openActivity(Class<? extends ESSCBaseActivity> activityClass, Bundle bundle) {
        Intent in = new Intent(this, activityClass);
        // With a null bundle the screen starts with no extras.
        if (null != bundle) {
            in.putExtras(bundle);
        }
        startActivity(in);
    }

    /**
     * Paints the title bar and status bar in color, when one is given, and lets the back arrow
     * close the screen.
     */
    protected void initTitleBar(String color) {
        if (color != null) {
            findViewById(R.id.rl_toolbar).setBackgroundColor(Color.parseColor(color));
            StateViewUtil.setSVColor(this, Color.parseColor(color));
        }
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    protected void showShortToast(String toast) {
        Toast.makeText(this, toast, Toast.LENGTH_SHORT).show();
    }
}
