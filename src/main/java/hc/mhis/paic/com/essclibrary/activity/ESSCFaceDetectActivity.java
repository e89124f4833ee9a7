/*
 * Runs a timed blink-based face check with the camera and reports the outcome through a static
 * listener that the caller sets in toNextActivity. Preview frames go to the detector, and its
 * listener updates the blink prompt and face background. A 20-second countdown, or a failed
 * detection, opens a retry-or-exit dialog. Code 3001 from the detector stores the frame in EsscSDK
 * and builds a bitmap from it. A worker thread then sends the bitmap for checking and posts the
 * parsed result to a handler, which codes it, passes it to the listener and closes the screen. The
 * progress bar's visibility and errorDialogShown tell onResume whether it may restart the preview,
 * detection and countdown.
 */
package hc.mhis.paic.com.essclibrary.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.pingan.ai.cameraview.impl.PreviewCallback;
import com.pingan.ai.cameraview.surfaceview.CameraSurfaceView;
import com.pingan.ai.face.entity.PaFaceDetectFrame;
import com.pingan.ai.face.manager.PaFaceDetectorManager;
import com.pingan.ai.face.manager.impl.OnPaFaceDetectorListener;
import com.pingan.ai.request.biap.Biap;
import com.pingan.ai.request.biap.bean.CheckPhotoBean;
import com.pingan.ai.request.biap.bean.CheckPhotoReultBean;
import com.pingan.ai.request.biap.net.LogUtils;

import hc.mhis.paic.com.essclibrary.EsscSDK;
import hc.mhis.paic.com.essclibrary.R;
import hc.mhis.paic.com.essclibrary.common.Tips;
import hc.mhis.paic.com.essclibrary.dialog.TimeOutDialog;
import hc.mhis.paic.com.essclibrary.dialog.TipDialog;
import hc.mhis.paic.com.essclibrary.listener.PingAnFaceLitener;
import hc.mhis.paic.com.essclibrary.utils.BitmapUtil;
import hc.mhis.paic.com.essclibrary.utils.SpUtil;
import hc.mhis.paic.com.essclibrary.utils.StateViewUtil;

import java.lang.ref.WeakReference;

public class ESSCFaceDetectActivity extends ESSCBaseActivity implements View.OnClickListener, PreviewCallback {

    private CameraSurfaceView cameraSurfaceView;
    private TextView tvTime;
    private CheckPhotoBean bean;
    private PaFaceDetectorManager detector;
    private TextView tvBlinkTime;
    private int blinkTime;
    private ProgressBar progressBar;
    private ImageView ivFaceBg;
    private RelativeLayout rlTitle;

    /**
     * Counts every preview frame and is never reset, so only the first 15 frames of the screen's
     * life are skipped, even after a retry.
     */
    private int previewCount = 0;
    private String color;
    /**
     * Static, so it is shared by all instances and keeps the last listener given to toNextActivity
     * after the screen closes.
     */
    private static PingAnFaceLitener pingAnFaceLitenerS;
    /**
     * Built while the activity is constructed, so it posts to that thread's looper, the main
     * thread.
     */
    private MsgHandler mMsgHandler = new MsgHandler(this);
    private TextView sdkVersion;
    private TipDialog tipDialog;
    /**
     * Set when the error dialog opens and cleared only by its retry button; onResume reads it so a
     * return to the screen does not restart detection behind the dialog.
     */
    private boolean errorDialogShown;

    @Override
    protected void baseInit(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // If the extra is missing, bean is null, and the upload thread then posts the failure
        // message instead of checking the photo.
        bean = intent.getParcelableExtra("info");
        color = intent.getStringExtra("color");
        initView();
        EsscSDK.addDestoryActivity(this, "face");
    }


    @Override
    protected int getLayoutId() {
        return R.layout.essc_activity_face_detect;
    }

    private void initView() {
        ImageView ivBack = findViewById(R.id.iv_back);
        tvTime = findViewById(R.id.tv_time);
        tvBlinkTime = findViewById(R.id.tv_blink_time);
        progressBar = findViewById(R.id.pb_face_detect);
        ivFaceBg = findViewById(R.id.iv_bg_face);
        rlTitle = findViewById(R.id.rl_toolbar);
        FrameLayout flPreviewView = findViewById(R.id.fl_preview);
        sdkVersion = findViewById(R.id.sdk_version);

        ivBack.setOnClickListener(this);

        initPreviewView(flPreviewView);

        initDetector();

    }

    private void initPreviewView(FrameLayout flPreviewView) {

        if (color != null) {
            rlTitle.setBackgroundColor(Color.parseColor(color));
            StateViewUtil.setSVColor(this, Color.parseColor(color));
        }

        cameraSurfaceView = new CameraSurfaceView(this);
        // Frames from this view arrive in onPreviewFrame through the callback registered on the
        // next line.
        cameraSurfaceView.initPreview(flPreviewView, 1);
        cameraSurfaceView.setPreviewCallback(this);

    }

    private void initDetector() {
        detector = PaFaceDetectorManager.getInstance();
        detector.initFaceDetector(this);
        detector.setOnFaceDetectorListener(onPaFaceDetectorListener);

    }

    /**
     * 核心接口发起请求
     */
    private void uploadPhoto(CheckPhotoBean bean, Bitmap bitmap) {
        // Besides showing progress, a visible bar marks an upload in progress for onResume.
        progressBar.setVisibility(View.VISIBLE);
        MsgThread msgThread = new MsgThread(this, bitmap, bean);
        msgThread.start();
    }

    /**
     * Negative values are error states: each one clears the count, resets the detector's blink
     * state and switches to the no-face background. Zero shows the opening prompt, and a positive
     * count n shows it as n/3, so 2 gives "(2/3)".
     */
    private void setBlinkTime(int blinkTime) {
        if (blinkTime == -3) {
            this.blinkTime = 0;
            detector.resetBlinkState();
            tvBlinkTime.setText("存在多人脸");
            ivFaceBg.setBackgroundResource(R.mipmap.bg_no_face);
        } else if (blinkTime == -2) {
            this.blinkTime = 0;
            detector.resetBlinkState();
            tvBlinkTime.setText("存在换脸攻击");
            ivFaceBg.setBackgroundResource(R.mipmap.bg_no_face);
        } else if (blinkTime == -1) {
            this.blinkTime = 0;
            detector.resetBlinkState();
            tvBlinkTime.setText("未检测到人脸");
            ivFaceBg.setBackgroundResource(R.mipmap.bg_no_face);
        } else if (blinkTime == 0) {
            tvBlinkTime.setText("请眨眼三次");
        } else {
            tvBlinkTime.setText("请继续眨眼(" + blinkTime + "/3)");
        }
    }

    /**
     * 超时或检测失败时弹框
     */
    private void showErrorDialog(int type) {
        // Detection and the countdown are stopped first so neither can fire while the dialog is
        // open. Type 0 comes from the countdown running out, type 1 from a failed detection.
        detector.stopFaceDetect();
        tvBlinkTime.setText("");
        tvTime.setText("0");
        timer.cancel();
        errorDialogShown = true;
        final TimeOutDialog dialog = new TimeOutDialog(type);
        dialog.show(getFragmentManager(), null);
        dialog.setOnExitClickListener(new TimeOutDialog.onExitClickListener() {
            @Override
            public void onExitClick() {
                if (pingAnFaceLitenerS != null) {
                    CheckPhotoReultBean result = new CheckPhotoReultBean();
                    // Leaving from the dialog reports the same code, "004", as the back arrow
                    // does.
                    result.setCode("004");
                    pingAnFaceLitenerS.onResult(result);
                }
                finish();
            }
        });
        dialog.setOnReDetectClickListener(new TimeOutDialog.onReDetectClickListener() {
            @Override
            public void onReDetectClick() {
                // Retry starts from a count of 0 with a fresh 20-second countdown and new
                // detection, and shows the opening prompt.
                blinkTime = 0;
                errorDialogShown = false;
                timer.start();
                detector.startFaceDetect();
                setBlinkTime(blinkTime);
            }
        });
    }

    /**
     * 静态跳转方法
     */
    public static void toNextActivity(Activity activity, CheckPhotoBean bean, PingAnFaceLitener pingAnFaceLitener, String color) {
        pingAnFaceLitenerS = pingAnFaceLitener;
        Intent intent = new Intent(activity, ESSCFaceDetectActivity.class);
        intent.putExtra("info", bean);
        intent.putExtra("color", color);
        activity.startActivityForResult(intent, 0);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            if (pingAnFaceLitenerS != null) {
                CheckPhotoReultBean result = new CheckPhotoReultBean();
                result.setCode("004");
                pingAnFaceLitenerS.onResult(result);
            }
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Queued upload results are dropped before teardown; a result posted later still reaches
        // the handler, which ignores it because the screen is finishing.
        mMsgHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
        detector.relase();
        cameraSurfaceView.relase();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Everything started in onResume is stopped here, and onResume starts it again unless
        // the error dialog is up or the photo is uploading.
        detector.stopFaceDetect();
        cameraSurfaceView.stopPreview();
        timer.cancel();
        if (tipDialog != null) {
            tipDialog.dismiss();
        }
    }

    @Override
    public void onPreviewFrame(byte[] data) {
        // From frame 16 on, each frame is handed to the detector together with its running count
        // and the camera's mode, orientation and size.
        previewCount++;
        if (previewCount > 15) {
            detector.detectPreviewFrame(previewCount, data, cameraSurfaceView.getCameraMode(), cameraSurfaceView.getCameraOri(), cameraSurfaceView.getCameraWidth(), cameraSurfaceView.getCameraHeight());
        }
    }

    /**
     * 开始检测
     */
    @Override
    protected void onResume() {
        super.onResume();
        cameraSurfaceView.openCamera();
        // While the photo uploads (the progress bar shows), the preview stays stopped.
        boolean uploading = progressBar.getVisibility() == View.VISIBLE;
        if (!uploading) {
            cameraSurfaceView.startPreview();
        }
        // The guide shows while the stored flag is true, which is the default, so on first use. It
        // is created at most once per instance. onPause dismisses it but keeps the object, so any
        // later resume takes the else branch and starts detection even if the guide was never
        // closed.
        if (tipDialog == null && (boolean) SpUtil.get(this, "isGuide", true)) {
            tipDialog = new TipDialog();
            if (!tipDialog.isVisible()) {
                tipDialog.show(getFragmentManager(), null);
                timer.cancel();
            }
            tipDialog.setOnCloseClickListener(new TipDialog.OnCloseClickListener() {
                @Override
                public void onCloseClick() {
                    // Closing the guide starts detection and the countdown and stores false, so
                    // later screens skip the guide.
                    detector.stopFaceDetect();
                    detector.startFaceDetect();
                    timer.start();
                    SpUtil.put(ESSCFaceDetectActivity.this, "isGuide", false);
                }
            });
        } else if (!errorDialogShown && !uploading) {
            // Behind the error dialog only its retry button restarts detection and the countdown.
            detector.stopFaceDetect();
            detector.startFaceDetect();
            timer.start();
        }
    }

    /**
     * 20秒  多长时间没检测到人脸就弹框
     */
    private CountDownTimer timer = new CountDownTimer(20000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            tvTime.setText(String.valueOf(millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            showErrorDialog(0);
        }
    };

    /**
     * detector listener
     */
    OnPaFaceDetectorListener onPaFaceDetectorListener = new OnPaFaceDetectorListener() {
        @Override
        public void onDetectTips(int tipsCode) {
            // Code 1001 brings back the current count prompt with the face background. Codes 1017,
            // 1018 and 1016 go to the -3, -2 and -1 error states of setBlinkTime, and any other
            // code shows the text Tips gives for it.
            if (tipsCode == 1001) {
                setBlinkTime(blinkTime);
                ivFaceBg.setBackgroundResource(R.mipmap.bg_face);
            } else if (tipsCode == 1017) {
                setBlinkTime(-3);
            } else if (tipsCode == 1018) {
                setBlinkTime(-2);
            } else if (tipsCode == 1016) {
                setBlinkTime(-1);
            } else {
                tvBlinkTime.setText(Tips.getDescription(tipsCode));
            }
        }

        @Override
        public void onDetectComplete(int errorCode, PaFaceDetectFrame info) {
            // The countdown stops whatever the code. Only 3001 leads on to the upload; every other
            // code opens the error dialog with type 1.
            timer.cancel();
            if (errorCode == 3001) {
                EsscSDK.setAceFaceInfo(info);
                compressBitmap(bean);
            } else {
                showErrorDialog(1);
            }
        }

        @Override
        public void onDetectMotionType(int motionType) {
            // The blink count is the motion type minus 2000, so 2002 becomes 2 and is shown as
            // "(2/3)".
            ESSCFaceDetectActivity.this.blinkTime = motionType - 2000;
            setBlinkTime(blinkTime);
        }

        @Override
        public void onDetectFaceInfo(int count, PaFaceDetectFrame info) {

        }
    };

    /**
     * 压缩bitmap
     */
    private void compressBitmap(CheckPhotoBean bean) {
        // Reads back the frame that onDetectComplete stored in EsscSDK. The preview is stopped
        // before the upload starts, and the visible progress bar keeps it stopped on later
        // resumes.
        PaFaceDetectFrame info = EsscSDK.getAceFaceInfo();
        Bitmap bitmap = BitmapUtil.getBitmap(info.frmaeWidth, info.frameHeight, info.frame, info.frmaeOri);
        Log.d("图片的大小是", "" + bitmap.getByteCount());
        cameraSurfaceView.stopPreview();
        uploadPhoto(bean, bitmap);
    }


    /**
     * Handler to Fix Memory Leak
     */
    static class MsgHandler extends Handler {

        /**
         * A weak reference, so a queued message does not keep a closed screen in memory.
         */
        WeakReference<ESSCFaceDetectActivity> actReference;

        public MsgHandler(ESSCFaceDetectActivity activity) {
            actReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Once the screen is finishing, the listener has had its answer (or the screen was
            // closed), so a late upload result is dropped.
            if (actReference.get() == null || actReference.get().isFinishing()) {
                return;
            }
            CheckPhotoReultBean bean;
            // Message 0 carries the parsed check result. The listener gets code "001" when msgCode
            // equals "000000", ignoring case, and "002" otherwise. Any exception on that path,
            // such as a null result reaching getMsgCode, sends a new result with no code instead.
            // Either way the screen then finishes.
            if (msg.what == 0) {
                if (actReference.get() != null) {
                    bean = (CheckPhotoReultBean) msg.obj;
                    try {
                        if (pingAnFaceLitenerS != null) {
                            actReference.get().progressBar.setVisibility(View.VISIBLE);
                            bean.setCode("000000".equalsIgnoreCase(bean.getMsgCode()) ? "001" : "002");
                            pingAnFaceLitenerS.onResult(bean);
                        }
                        actReference.get().progressBar.setVisibility(View.GONE);
                        LogUtils.e("aa", "成功");
                        actReference.get().finish();
                    } catch (Exception e) {
                        if (pingAnFaceLitenerS != null) {
                            actReference.get().progressBar.setVisibility(View.GONE);
                            CheckPhotoReultBean result = new CheckPhotoReultBean();
                            pingAnFaceLitenerS.onResult(result);
                        }
                        actReference.get().finish();
                        LogUtils.e("aa", "失败");
                    }
                }
            } else if (msg.what == 1) {
                if (pingAnFaceLitenerS != null) {
                    actReference.get().progressBar.setVisibility(View.GONE);
                    CheckPhotoReultBean result = new CheckPhotoReultBean();
                    pingAnFaceLitenerS.onResult(result);
                }
                actReference.get().finish();
                LogUtils.e("aa", "失败");
            }

        }
    }


    /**
     * Does the photo check off the main thread and posts the result to the handler, while the
     * screen is still there: what 1 when the bitmap or bean is null, otherwise what 0.
     */
    static class MsgThread extends Thread {
        WeakReference<ESSCFaceDetectActivity> mThreadActivityRef;
        Bitmap bitmap;
        CheckPhotoBean bean;

        public MsgThread(ESSCFaceDetectActivity activity, Bitmap bitmap, CheckPhotoBean bean) {
            mThreadActivityRef = new WeakReference<>(activity);
            this.bitmap = bitmap;
            this.bean = bean;
        }

        @Override
        public void run() {
            super.run();
            Message msg = new Message();
            // If the activity is already gone, no message can be sent and only the log line
            // records the failure.
            if (mThreadActivityRef.get() == null || bitmap == null || bean == null) {
                msg.what = 1;
                ESSCFaceDetectActivity activity = mThreadActivityRef.get();
                if (activity != null) {
                    activity.mMsgHandler.sendMessage(msg);
                }
                LogUtils.e("aa", "errorsend");
                return;
            }
            // The check call blocks this thread until it returns, and the time it took, in
            // milliseconds, is logged.
            byte[] jpegBytes = BitmapUtil.bitmap2Bytes(bitmap);
            long currentTimeMillis = System.currentTimeMillis();
            String checkPhoto = Biap.getInstance().checkPhoto(bean, jpegBytes);
            CheckPhotoReultBean result = JSONObject.parseObject(checkPhoto, CheckPhotoReultBean.class);
            LogUtils.e(String.valueOf(System.currentTimeMillis() - currentTimeMillis));
            msg.obj = result;
            msg.what = 0;
            // The screen may have been collected during the upload; then nobody is told.
            ESSCFaceDetectActivity activity = mThreadActivityRef.get();
            if (activity != null) {
                activity.mMsgHandler.sendMessage(msg);
            }
            LogUtils.e("aa", "send");


        }


    }

}
