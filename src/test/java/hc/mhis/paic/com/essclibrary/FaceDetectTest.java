/*
 * Drives the face check screen with synthetic NV21 frames of uniform brightness. It checks the
 * prompts, the countdown, the dialogs and the result the listener receives. Each test starts the
 * screen through EsscSDK.startPaFace from a host with permissions granted, builds it from the
 * intent the host started, and usually closes the guide before sending frames. The photo upload
 * finishes off the main thread, so tests poll with idleUntil or join threads before reading the
 * result.
 */
package hc.mhis.paic.com.essclibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.TextView;

import com.pingan.ai.cameraview.surfaceview.CameraSurfaceView;
import com.pingan.ai.request.biap.bean.CheckPhotoReultBean;

import hc.mhis.paic.com.essclibrary.activity.ESSCFaceDetectActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FaceDetectTest {
    /**
     * One slot, so the listener lambda in open can write it; null means no outcome has arrived
     * yet.
     */
    private final CheckPhotoReultBean[] result = new CheckPhotoReultBean[1];
    private Activity host;
    private ActivityController<ESSCFaceDetectActivity> controller;

    @Before
    public void setUp() throws Exception {
        SdkTests.initWithPortal();
        host = SdkTests.grantedHost();
    }

    private ESSCFaceDetectActivity open(String token) {
        // The bean carries face type 1 and the given token. The server refuses an empty token,
        // which the screen reports as code 002.
        EsscSDK.getInstance().startPaFace(host, SdkTests.bean(1, token), bean -> result[0] = bean, "#1E90FF");
        controller = Robolectric.buildActivity(ESSCFaceDetectActivity.class,
                shadowOf(host).getNextStartedActivityForResult().intent).setup();
        return controller.get();
    }

    /** The camera hands the screen count frames of the given brightness. */
    private static void show(ESSCFaceDetectActivity screen, int luma, int count) {
        CameraSurfaceView camera = SdkTests.camera(screen);
        for (int i = 0; i < count; i++) {
            // Frames go straight to the camera view's callback. The assertions read prompts right
            // after, with no looper idling in between.
            camera.onPreviewFrame(SdkTests.frame(luma), null);
        }
    }

    private static String prompt(Activity screen) {
        return ((TextView) screen.findViewById(R.id.tv_blink_time)).getText().toString();
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        // Idling runs whatever the click posted, such as starting detection or the countdown,
        // before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void threeBlinksUploadThePhotoAndTheServerAnswerReachesTheListener() throws Exception {
        ESSCFaceDetectActivity screen = open("token");
        assertEquals(Color.parseColor("#1E90FF"),
                ((ColorDrawable) screen.findViewById(R.id.rl_toolbar).getBackground()).getColor());
        click(ShadowDialog.getLatestDialog(), R.id.btn_close);

        // Sixteen black frames give the no-face prompt and one frame at luma 30 gives the too-dark
        // prompt. Two frames at luma 160 reach blink 2 of 3, and one more completes the check.
        show(screen, 0, 16);
        assertEquals("未检测到人脸", prompt(screen));
        show(screen, 30, 1);
        assertEquals("光线太暗，请到明亮处", prompt(screen));
        show(screen, 160, 2);
        assertEquals("请继续眨眼(2/3)", prompt(screen));
        show(screen, 160, 1);
        // The answer reaches the listener asynchronously, so this polls until it arrives; the
        // accepted photo gives 001.
        SdkTests.idleUntil(() -> result[0] != null);
        assertEquals("001", result[0].getCode());
        assertTrue(screen.isFinishing());

        // The guide shows once: the next check starts at once, and the server refuses an empty token.
        result[0] = null;
        // The last dialog is kept so the test can show that the second open adds no new guide.
        Dialog guide = ShadowDialog.getLatestDialog();
        screen = open("");
        assertEquals(guide, ShadowDialog.getLatestDialog());
        // With no guide to close, these frames go straight to detection. The empty token makes the
        // server refuse, which gives 002.
        show(screen, 160, 18);
        SdkTests.idleUntil(() -> result[0] != null);
        assertEquals("002", result[0].getCode());
    }

    @Test
    public void countdownEndOffersRetryOrLeave() {
        ESSCFaceDetectActivity screen = open("token");
        click(ShadowDialog.getLatestDialog(), R.id.btn_close);
        // Twenty-one seconds pass the 20-second countdown and bring up the time-out dialog with
        // its type 0 text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        Dialog timeOut = ShadowDialog.getLatestDialog();
        assertEquals("检测超时，请重新检测", ((TextView) timeOut.findViewById(R.id.tv_message)).getText().toString());
        // Leaving the app and coming back leaves the countdown stopped behind the dialog.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("0", ((TextView) screen.findViewById(R.id.tv_time)).getText().toString());

        // Retry resets the prompt and restarts the countdown, which reads 14 after five seconds;
        // no result has been reported yet.
        click(timeOut, R.id.btn_redetect);
        assertEquals("请眨眼三次", prompt(screen));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("14", ((TextView) screen.findViewById(R.id.tv_time)).getText().toString());
        assertNull(result[0]);

        // Sixteen more seconds run the countdown out again. Leaving from the new dialog reports
        // 004 and finishes the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        click(ShadowDialog.getLatestDialog(), R.id.btn_exit);
        assertEquals("004", result[0].getCode());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void backArrowDuringTheUploadReportsLeavingOnly() throws Exception {
        ESSCFaceDetectActivity screen = open("token");
        click(ShadowDialog.getLatestDialog(), R.id.btn_close);
        // Eighteen bright frames complete the blinks and start the upload, and the back arrow is
        // pressed while it is under way.
        show(screen, 160, 18);
        screen.findViewById(R.id.iv_back).performClick();
        assertEquals("004", result[0].getCode());
        assertTrue(screen.isFinishing());

        // Joins every live thread whose class is named MsgThread, then idles the looper. Any
        // answer they post has then arrived, and it must not replace the 004.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getSimpleName().equals("MsgThread")) {
                thread.join();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("004", result[0].getCode());
    }

    @Test
    public void refusedPermissionOpensNothing() {
        // The camera is denied and AndPermission's request is answered with a refusal, so the host
        // only gets a toast and no face screen starts.
        shadowOf(host.getApplication()).denyPermissions(android.Manifest.permission.CAMERA);
        EsscSDK.getInstance().startPaFace(host, SdkTests.bean(1, "token"), bean -> result[0] = bean, null);
        SdkTests.refusePermissions(host);
        assertEquals("请先赋予权限", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(host).getNextStartedActivity());
    }
}
