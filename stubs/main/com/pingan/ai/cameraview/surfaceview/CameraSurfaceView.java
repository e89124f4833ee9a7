// Stand-in for the face SDK's camera view (the maker's library can't be had): a SurfaceView over
// android.hardware.Camera that hands each NV21 preview frame to a PreviewCallback.
package com.pingan.ai.cameraview.surfaceview;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pingan.ai.cameraview.impl.PreviewCallback;

import java.io.IOException;

public class CameraSurfaceView extends SurfaceView implements Camera.PreviewCallback {
    private static final int WIDTH = 640;
    private static final int HEIGHT = 480;

    private Camera camera;
    private int cameraId;
    private int orientation;
    private PreviewCallback previewCallback;

    public CameraSurfaceView(Context context) {
        super(context);
    }

    public void initPreview(FrameLayout frameLayout, int cameraId) {
        this.cameraId = cameraId;
        frameLayout.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setPreviewCallback(PreviewCallback previewCallback) {
        this.previewCallback = previewCallback;
    }

    public void openCamera() {
        if (camera != null) {
            return;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        orientation = info.orientation;
        camera = Camera.open(cameraId);
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(WIDTH, HEIGHT);
        camera.setParameters(parameters);
    }

    public void startPreview() {
        try {
            camera.setPreviewDisplay(getHolder());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        camera.setPreviewCallback(this);
        camera.startPreview();
    }

    public void stopPreview() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
        }
    }

    public void relase() {
        stopPreview();
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (previewCallback != null) {
            previewCallback.onPreviewFrame(data);
        }
    }

    public int getCameraMode() {
        return cameraId;
    }

    public int getCameraOri() {
        return orientation;
    }

    public int getCameraWidth() {
        return WIDTH;
    }

    public int getCameraHeight() {
        return HEIGHT;
    }
}
