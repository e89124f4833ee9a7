package hc.mhis.paic.com.essclibrary.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import hc.mhis.paic.com.essclibrary.EsscSDK;
import hc.mhis.paic.com.essclibrary.R;
import hc.mhis.paic.com.essclibrary.listener.ESSCCallBack;

/**
 * The portal screen: a WebView showing the portal. The page hands its result to the host by
 * calling window.essc.onResult(text), which reaches the ESSCCallBack given to start.
 */
public class ESSCMainActivity extends ESSCBaseActivity {

    /**
     * Static so start can set it before the activity exists, as ESSCFaceDetectActivity keeps its
     * listener.
     */
    private static ESSCCallBack callBackS;
    private WebView webView;

    public static void start(Context context, String url, ESSCCallBack back, String color) {
        callBackS = back;
        Intent intent = new Intent(context, ESSCMainActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("color", color);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.essc_activity_main;
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void baseInit(Bundle savedInstanceState) {
        Intent intent = getIntent();
        initTitleBar(intent.getStringExtra("color"));
        webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Keeps the portal's links inside this WebView.
        webView.setWebViewClient(new WebViewClient());
        webView.addJavascriptInterface(new JsBridge(), "essc");
        webView.loadUrl(intent.getStringExtra("url"));
        EsscSDK.addDestoryActivity(this, "main");
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }

    /**
     * Called by the page on the WebView's own thread; the callback runs on the main thread.
     */
    public class JsBridge {
        @JavascriptInterface
        public void onResult(final String result) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (callBackS != null) {
                        callBackS.onResult(result);
                    }
                }
            });
        }
    }
}
