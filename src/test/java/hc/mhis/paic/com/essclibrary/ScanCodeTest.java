/*
 * Tests the scan screen: a QR code drawn into a synthetic NV21 frame decodes to its text and
 * finishes the screen with RESULT_OK. The back arrow finishes with RESULT_CANCELED, and a refused
 * camera permission opens nothing. open() starts the scan through EsscSDK and checks the request
 * code before building the screen from the started intent.
 */
package hc.mhis.paic.com.essclibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pingan.ai.cameraview.surfaceview.CameraSurfaceView;

import hc.mhis.paic.com.essclibrary.activity.ESSCScanCodeActivity;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScanCodeTest {
    private Activity host;

    @Before
    public void setUp() throws Exception {
        SdkTests.initWithPortal();
        host = SdkTests.grantedHost();
    }

    private ESSCScanCodeActivity open() {
        EsscSDK.getInstance().startScanCode(host, "#1E90FF");
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        // The host's onActivityResult sees this code, so any other value would leave the scanned
        // text unmatched.
        assertEquals(ESSCScanCodeActivity.REQUEST_CODE, started.requestCode);
        return Robolectric.buildActivity(ESSCScanCodeActivity.class, started.intent).setup().get();
    }

    @Test
    public void qrCodeInFrontOfTheCameraComesBackAsTheResult() throws Exception {
        ESSCScanCodeActivity screen = open();
        CameraSurfaceView camera = SdkTests.camera(screen);

        // A plain white frame holds no code, so the reader throws, the frame is skipped and the
        // screen stays open.
        camera.onPreviewFrame(SdkTests.frame(200), null);
        assertFalse(screen.isFinishing());

        String text = "https://portal.example/qr?id=42&sign=张三";
        // The UTF-8 hint keeps the text's non-ASCII part intact through encoding and decoding.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        byte[] frame = SdkTests.frame(255);
        // Draws the 400x400 code into the Y plane of the 640x480 frame, centred at x 120 and y 40:
        // (640-400)/2 = 120 and (480-400)/2 = 40. Dark modules are 0 and light ones 255, matching
        // the white background.
        for (int y = 0; y < 400; y++) {
            for (int x = 0; x < 400; x++) {
                frame[(y + 40) * 640 + x + 120] = (byte) (code.get(x, y) ? 0 : 255);
            }
        }
        // Decoding runs synchronously inside onPreviewFrame, so the result is set by the time it
        // returns.
        camera.onPreviewFrame(frame, null);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(text, shadowOf(screen).getResultIntent().getStringExtra(ESSCScanCodeActivity.RESULT_TEXT));
    }

    @Test
    public void backArrowClosesWithoutResult() {
        ESSCScanCodeActivity screen = open();
        screen.findViewById(R.id.iv_back).performClick();
        assertTrue(screen.isFinishing());
        // Nothing called setResult, so the result stays at its default, RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }

    @Test
    public void refusedPermissionOpensNothing() {
        shadowOf(host.getApplication()).denyPermissions(android.Manifest.permission.CAMERA);
        EsscSDK.getInstance().startScanCode(host, null);
        SdkTests.refusePermissions(host);
        assertEquals("请先赋予权限", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(host).getNextStartedActivity());
    }
}
