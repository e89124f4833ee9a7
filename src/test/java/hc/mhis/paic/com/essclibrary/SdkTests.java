package hc.mhis.paic.com.essclibrary;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.FrameLayout;

import com.pingan.ai.cameraview.surfaceview.CameraSurfaceView;
import com.pingan.ai.request.biap.bean.CheckPhotoBean;
import com.pingan.ai.request.biap.net.OkHttpUtils;
import com.yanzhenjie.permission.PermissionActivity;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

/** What the tests share: the SDK started against the portal stand-in, a host, permissions. */
final class SdkTests {
    private static PortalServer portal;

    private SdkTests() {
    }

    /** EsscSDK.init against a portal that takes this SDK's version, started once for the JVM. */
    static PortalServer initWithPortal() throws Exception {
        if (portal == null) {
            portal = new PortalServer("1.0.2");
        }
        init(portal);
        return portal;
    }

    /** EsscSDK.init against the server, then waits until the version check has been answered. */
    static void init(PortalServer server) throws Exception {
        EsscSDK.init(RuntimeEnvironment.getApplication(), server.url());
        idleUntil(() -> OkHttpUtils.getInstance().dispatcher().runningCallsCount() == 0);
    }

    /** A host activity with camera and storage permission granted, and both cameras fitted. */
    static Activity grantedHost() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            info.orientation = id == 0 ? 90 : 270;
            ShadowCamera.addCameraInfo(id, info);
        }
        return Robolectric.setupActivity(Activity.class);
    }

    /** Answers AndPermission's request, which a start call made from host, with a refusal. */
    static void refusePermissions(Activity host) {
        Intent request = shadowOf(host).getNextStartedActivity();
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class, request).setup().get();
        shadowOf(host).getNextStartedActivity(); // the system's permission dialog that it opened
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        int[] denied = new int[asked.length];
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(1, asked, denied);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static CheckPhotoBean bean(int faceType, String token) {
        CheckPhotoBean bean = new CheckPhotoBean();
        bean.setFaceType(faceType);
        bean.setToken(token);
        bean.setAac002("110101199001011234");
        bean.setAac003("张三");
        return bean;
    }

    /** The camera view that a screen put into its fl_preview. */
    static CameraSurfaceView camera(Activity screen) {
        return (CameraSurfaceView) ((FrameLayout) screen.findViewById(R.id.fl_preview)).getChildAt(0);
    }

    /** An NV21 frame of 640x480 whose Y plane is luma throughout. */
    static byte[] frame(int luma) {
        byte[] frame = new byte[640 * 480 * 3 / 2];
        java.util.Arrays.fill(frame, 0, 640 * 480, (byte) luma);
        java.util.Arrays.fill(frame, 640 * 480, frame.length, (byte) 128);
        return frame;
    }

    /** Runs the main looper until done holds, for at most ten seconds. */
    static void idleUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out");
    }
}
