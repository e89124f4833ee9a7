/*
 * Entry point of the library. init builds the single instance, whose constructor sets up the
 * shared HTTP client, the base URL used by Biap and the scan-code display, and then starts an
 * asynchronous version check against the portal. The answer to that check sets mVersionFlag, and
 * each start method (main page, scan code, face detection) either proceeds or shows an upgrade
 * toast depending on it. The scan and face launches first ask for camera and storage permissions
 * on Android 6.0 and later. Opened activities can be registered in a shared map so that closeSDK
 * can finish them together.
 */
package hc.mhis.paic.com.essclibrary;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.pingan.ai.face.entity.PaFaceDetectFrame;
import com.pingan.ai.request.biap.Biap;
import com.pingan.ai.request.biap.bean.CheckPhotoBean;
import com.pingan.ai.request.biap.net.LogUtils;
import com.pingan.ai.request.biap.net.OkHttpUtils;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;

import hc.mhis.paic.com.essclibrary.activity.ESSCFaceDetectActivity;
import hc.mhis.paic.com.essclibrary.activity.ESSCMainActivity;
import hc.mhis.paic.com.essclibrary.activity.ESSCScanCodeActivity;
import hc.mhis.paic.com.essclibrary.listener.ESSCCallBack;
import hc.mhis.paic.com.essclibrary.listener.PingAnFaceLitener;
import hc.mhis.paic.com.essclibrary.scancode.activity.ZXingLibrary;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class EsscSDK {
    /**
     * Public and mutable, but the start methods take their own color argument and do not read this
     * field.
     */
    public String color = "#666F78";
    /**
     * Starts true, so start calls made before the version check answers go ahead; the check's
     * callback may later change it from an OkHttp worker thread.
     */
    private boolean mVersionFlag = true;// true可以直接调用，false：调用失败，需要升级SDK
    private String mVersionCode = "1.0.2";// SDK
    private Application application;
    /**
     * A static holder shared across the process, not tied to the instance.
     */
    private static PaFaceDetectFrame faceInfo;
    private static EsscSDK instance;
    /**
     * Keyed by url, so registering a second activity under the same url replaces the first one,
     * which destoryActivity will then not finish.
     */
    private static Map<String, Activity> destoryMap = new HashMap<>();
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /** The blocked start calls' toast, which a worker thread posts to the main thread. */
    private final Runnable upgradeToast = new Runnable() {
        @Override
        public void run() {
            showShortToast("请升级SDK");
        }
    };

    /**
     * Only the first call has an effect; later calls with another base URL keep the first instance
     * and its URL. getInstance returns null until this has run.
     */
    public static synchronized void init(Application application, String baseUrl) {
        if (instance == null) {
            synchronized (EsscSDK.class) {
                if (instance == null)
                    instance = new EsscSDK(application, baseUrl);
            }
        }
    }

    /**
     * 设置颜色，需要先调用
     *
     * @param color
     */
    public void setTitleColor(String color) {
        this.color = color;
    }

    public String getColor() {
        return color;
    }

    public static PaFaceDetectFrame getAceFaceInfo() {
        return faceInfo;
    }

    public static void setAceFaceInfo(PaFaceDetectFrame faceInfo) {
        EsscSDK.faceInfo = faceInfo;
    }

    public static void addDestoryActivity(AppCompatActivity appCompatActivity, String url) {
        destoryMap.put(url, appCompatActivity);
    }

    public static EsscSDK getInstance() {
        return instance;
    }

    /**
     * 结束sdk，关闭所有页面，在主界面onDestory调用。
     */
    public void closeSDK() {
        destoryActivity();
    }

    public static void destoryActivity() {
        Set<String> keySet = destoryMap.keySet();
        if (keySet.size() > 0) {
            for (String key : keySet) {
                Activity activity = destoryMap.get(key);
                activity.finish();
            }
        }
    }

    /**
     * Order matters: OkHttpUtils.init must run before checkVersionCode, which gets its client from
     * OkHttpUtils.getInstance().
     */
    private EsscSDK(Application application, String baseUrl) {
        this.application = application;
        OkHttpUtils.init(application);
        Biap.getInstance().setConfig(baseUrl);
        ZXingLibrary.initDisplayOpinion(application);// 扫码SDK
        checkVersionCode(baseUrl, mVersionCode);// 验证版本信息
    }

    /**
     * 启动SDK入口
     *
     * @param activity SDK开启
     * @param url      跳转地址
     * @param back     回调函数
     */
    public void startSdk(Context activity, String url, ESSCCallBack back, String color) {
        if (mVersionFlag) {
            // Passes the color argument through, not the color field.
            ESSCMainActivity.start(activity, url, back, color);
        } else {
            // A Toast needs a Looper on its thread, so a worker thread hands it to the main
            // thread and returns at once.
            if (isMainThread()) {
                showShortToast("请升级SDK");
            } else {
                new Handler(Looper.getMainLooper()).post(upgradeToast);
            }
        }
    }


    public void startScanCode(Activity activity,String color) {
        if (mVersionFlag) {
            requestScanPer(activity,color, Permission.Group.CAMERA, Permission.Group.STORAGE);
        } else {
            if (isMainThread()) {
                showShortToast("请升级SDK");
            } else {
                new Handler(Looper.getMainLooper()).post(upgradeToast);
            }
        }
    }

    public void startPaFace(Activity activity, CheckPhotoBean bean, PingAnFaceLitener litener, String color) {
        if (mVersionFlag) {
            // Face detection opens only after the permissions are granted, and the caller's bean
            // and listener are handed on to the detect activity.
            requestPer(activity,bean,litener,color,Permission.Group.CAMERA, Permission.Group.STORAGE);
        } else {
            if (isMainThread()) {
                showShortToast("请升级SDK");
            } else {
                new Handler(Looper.getMainLooper()).post(upgradeToast);
            }
        }
    }

    private void requestScanPer(final Activity context,final String color, final String[]... permission) {
        // 6.0以下直接跳转
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            ESSCScanCodeActivity.toScanActivity(context,color);
            return;
        }

        // On API 23 and later both permission groups are requested at runtime; on denial only a
        // toast appears and no scan screen opens.
        AndPermission.with(context).permission(permission).onGranted(new Action() {
            @Override
            public void onAction(List<String> permissions) {
                ESSCScanCodeActivity.toScanActivity(context,color);
            }
        }).onDenied(new Action() {
            @Override
            public void onAction(@NonNull List<String> permissions) {
                showShortToast("请先赋予权限");
            }
        }).start();
    }

    private void requestPer(final Activity context, final CheckPhotoBean checkPhotoBean, final PingAnFaceLitener pingAnFaceLitener,final String color, final String[]... permission) {
        // 6.0以下直接跳转
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            ESSCFaceDetectActivity.toNextActivity(context,checkPhotoBean,pingAnFaceLitener,color);
            return;
        }
        // Same flow as requestScanPer, except that it opens the face detection screen.
        AndPermission.with(context).permission(permission).onGranted(new Action() {
            @Override
            public void onAction(List<String> permissions) {
                ESSCFaceDetectActivity.toNextActivity(context,checkPhotoBean,pingAnFaceLitener,color);
            }
        }).onDenied(new Action() {
            @Override
            public void onAction(@NonNull List<String> permissions) {
                showShortToast("请先赋予权限");
            }
        }).start();
    }


    /**
     * 判断主线程
     *
     * @return true 主线程、false 子线程
     */
    public boolean isMainThread() {
        // Compares the main looper's thread with the current thread; the start methods use this to
        // decide whether a toast can be shown directly.
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    /**
     * 显示 吐司
     *
     * @param msg
     */
    public void showShortToast(String msg) {
        // Uses the application context, so the toast does not depend on any activity still being
        // alive; it must run on a thread with a Looper, which the start methods ensure.
        Toast.makeText(application, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Posts {"_sdk_version": versionCode} as JSON to base + "/portal/token/check" and returns at
     * once; the answer arrives on an OkHttp background thread.
     */
    private void checkVersionCode(String url, String versionCode) {
        Map<String, String> param = new HashMap<>();
        param.put("_sdk_version", versionCode);
        RequestBody body = RequestBody.create(JSON, JSONObject.toJSONString(param));
        Request request = new Request.Builder()
                .url(url + "/portal/token/check")
                .post(body)
                .build();
        OkHttpUtils.getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // 错误信息。
                LogUtils.e("versionCode", "错误信息：" + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    String info = response.body().string();
                    // If the body is not JSON or lacks msgCode, the parse or the equals call below
                    // throws, and the catch sets the flag to true.
                    Map<String, String> infoMap = JSONObject.parseObject(info, Map.class);
                    String msgCode = infoMap.get("msgCode");
                    LogUtils.e("versionCode", "响应：" + infoMap.get("msg") + ":" + msgCode);
                    // Only msgCode "000000" keeps the start methods open; any other code makes
                    // them show the upgrade toast.
                    if (msgCode.equals("000000")) {
                        mVersionFlag = true;
                    } else {
                        mVersionFlag = false;
                    }
                } catch (Exception e) {
                    mVersionFlag = true;
                }
            }
        });
    }
}
