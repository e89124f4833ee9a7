// Stand-in for the face SDK's detector (the maker's native library can't be had). It does no face
// analysis: a plain rule on the frame's brightness, while detection is started. A black frame has
// no face, a dim one is too dark, any other frame is a face that blinks once; the third blink
// completes the check with that frame.
package com.pingan.ai.face.manager;

import android.content.Context;

import com.pingan.ai.face.entity.PaFaceDetectFrame;
import com.pingan.ai.face.manager.impl.OnPaFaceDetectorListener;

public class PaFaceDetectorManager {
    public static final int TIPS_FACE = 1001;
    public static final int TIPS_TOO_DARK = 1002;
    public static final int TIPS_NO_FACE = 1016;
    public static final int MOTION_BLINK = 2000;
    public static final int DETECT_SUCCESS = 3001;
    public static final int DETECT_BAD_FRAME = 3002;
    private static final int BLINKS = 3;

    private static PaFaceDetectorManager instance;
    private OnPaFaceDetectorListener listener;
    private boolean started;
    private int blinks;

    public static synchronized PaFaceDetectorManager getInstance() {
        if (instance == null) {
            instance = new PaFaceDetectorManager();
        }
        return instance;
    }

    public void initFaceDetector(Context context) {
        blinks = 0;
    }

    public void setOnFaceDetectorListener(OnPaFaceDetectorListener listener) {
        this.listener = listener;
    }

    public void startFaceDetect() {
        started = true;
    }

    public void stopFaceDetect() {
        started = false;
    }

    public void resetBlinkState() {
        blinks = 0;
    }

    public void relase() {
        started = false;
        blinks = 0;
        listener = null;
    }

    public void detectPreviewFrame(int index, byte[] data, int mode, int ori, int width, int height) {
        if (!started || listener == null) {
            return;
        }
        int pixels = width * height;
        if (data == null || data.length < pixels * 3 / 2) {
            started = false;
            listener.onDetectComplete(DETECT_BAD_FRAME, null);
            return;
        }
        long sum = 0;
        for (int i = 0; i < pixels; i++) {
            sum += data[i] & 0xff;
        }
        long mean = sum / pixels;
        if (mean < 16) {
            listener.onDetectTips(TIPS_NO_FACE);
        } else if (mean < 64) {
            listener.onDetectTips(TIPS_TOO_DARK);
        } else {
            listener.onDetectTips(TIPS_FACE);
            listener.onDetectMotionType(MOTION_BLINK + ++blinks);
            if (blinks == BLINKS) {
                started = false;
                blinks = 0;
                PaFaceDetectFrame frame = new PaFaceDetectFrame();
                frame.frame = data;
                frame.frmaeWidth = width;
                frame.frameHeight = height;
                frame.frmaeOri = ori;
                listener.onDetectComplete(DETECT_SUCCESS, frame);
            }
        }
    }
}
