/*
 * Decodes QR codes from camera preview frames in a screen started for result. It finishes with the
 * decoded text once a frame decodes. The camera opens and starts previewing in onResume, stops
 * previewing in onPause and is released in onDestroy, so baseInit must have created
 * cameraSurfaceView first. The scan frame takes its size from ZXingLibrary's screen fields; if
 * those were never set, the frame gets zero size.
 */
package hc.mhis.paic.com.essclibrary.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.qrcode.QRCodeReader;
import com.pingan.ai.cameraview.impl.PreviewCallback;
import com.pingan.ai.cameraview.surfaceview.CameraSurfaceView;

import hc.mhis.paic.com.essclibrary.EsscSDK;
import hc.mhis.paic.com.essclibrary.R;
import hc.mhis.paic.com.essclibrary.scancode.activity.ZXingLibrary;

/**
 * Decodes a QR code from the back camera's preview and hands its text back to the calling
 * activity's onActivityResult: RESULT_OK with the text under RESULT_TEXT.
 */
public class ESSCScanCodeActivity extends ESSCBaseActivity implements PreviewCallback {

    /**
     * The caller passes this to startActivityForResult here and matches it in onActivityResult.
     */
    public static final int REQUEST_CODE = 0x5343;
    public static final String RESULT_TEXT = "result_text";

    private CameraSurfaceView cameraSurfaceView;
    private final QRCodeReader reader = new QRCodeReader();

    public static void toScanActivity(Activity activity, String color) {
        Intent intent = new Intent(activity, ESSCScanCodeActivity.class);
        intent.putExtra("color", color);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.essc_activity_scan_code;
    }

    @Override
    protected void baseInit(Bundle savedInstanceState) {
        initTitleBar(getIntent().getStringExtra("color"));
        // The scan frame is a square of two thirds of the screen's shorter side.
        View scanFrame = findViewById(R.id.v_scan_frame);
        // The multiplication comes before the division to keep integer precision: a 1080x1920
        // screen gives 1080 * 2 / 3 = 720 pixels.
        int side = Math.min(ZXingLibrary.screenWidth, ZXingLibrary.screenHeight) * 2 / 3;
        scanFrame.getLayoutParams().width = side;
        scanFrame.getLayoutParams().height = side;
        cameraSurfaceView = new CameraSurfaceView(this);
        cameraSurfaceView.initPreview(findViewById(R.id.fl_preview), 0);
        // Each preview frame then reaches onPreviewFrame below.
        cameraSurfaceView.setPreviewCallback(this);
        EsscSDK.addDestoryActivity(this, "scan");
    }

    @Override
    protected void onResume() {
        super.onResume();
        cameraSurfaceView.openCamera();
        cameraSurfaceView.startPreview();
    }

    @Override
    protected void onPause() {
        super.onPause();
        cameraSurfaceView.stopPreview();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cameraSurfaceView.relase();
    }

    @Override
    public void onPreviewFrame(byte[] data) {
        // A frame can still arrive after a decode has called finish; this stops a second decode
        // and setResult.
        if (isFinishing()) {
            return;
        }
        int width = cameraSurfaceView.getCameraWidth();
        int height = cameraSurfaceView.getCameraHeight();
        // The Y plane of the NV21 frame is its luminance.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        try {
            String text = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
            setResult(RESULT_OK, new Intent().putExtra(RESULT_TEXT, text));
            finish();
        } catch (ReaderException e) {
            // No QR code in this frame: wait for the next one.
        } finally {
            // The one QRCodeReader is reused for every frame, so it is reset after each attempt,
            // whether it decoded or threw.
            reader.reset();
        }
    }
}
