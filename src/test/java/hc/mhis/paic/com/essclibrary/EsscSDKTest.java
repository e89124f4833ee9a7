/*
 * Runs Robolectric tests against the local portal server that SdkTests starts. They cover Biap's
 * URL building and photo checks, the portal WebView screen and its JavaScript bridge, and closeSDK
 * finishing open screens. setUp re-runs EsscSDK.init before each test, so every test sees the same
 * server URL.
 */
package hc.mhis.paic.com.essclibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.pingan.ai.request.biap.Biap;

import hc.mhis.paic.com.essclibrary.activity.ESSCFaceDetectActivity;
import hc.mhis.paic.com.essclibrary.activity.ESSCMainActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EsscSDKTest {
    private PortalServer server;

    @Before
    public void setUp() throws Exception {
        // The server starts once per JVM, but init runs every time and waits until the version
        // check has been answered.
        server = SdkTests.initWithPortal();
    }

    @Test
    public void biapBuildsPortalUrlsAndSendsPhotoChecksToTheServiceOfTheFaceType() throws Exception {
        Biap biap = Biap.getInstance();
        assertEquals(server.url() + "/portal/#/base/info", biap.getIndexUrl());
        assertEquals(server.url() + "/portal/#/auth/face", biap.getRealPerson());

        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // Writes a real 8x8 JPEG, because the server refuses bytes that are not one, as the last
        // check shows.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpeg", jpeg);
        // faceTypes and services are parallel arrays: type 1 goes to the sign check, 3 to face
        // auth and 2 to photo validation. The server reports the service it received in msg.
        int[] faceTypes = {1, 3, 2};
        String[] services = {"ecard/v1/sign/check/photo", "ecard/v1/auth/face", "ecard/v1/photo/valid"};
        for (int i = 0; i < faceTypes.length; i++) {
            JSONObject answer = JSONObject.parseObject(
                    biap.checkPhoto(SdkTests.bean(faceTypes[i], "token"), jpeg.toByteArray()));
            assertEquals("000000", answer.getString("msgCode"));
            assertEquals(services[i], answer.getString("msg"));
        }

        // Both refusals come back as server answers, not exceptions: first an empty token, then
        // three bytes that are not a JPEG.
        JSONObject refused = JSONObject.parseObject(biap.checkPhoto(SdkTests.bean(1, ""), jpeg.toByteArray()));
        assertEquals("X-TOKEN is empty", refused.getString("msg"));
        JSONObject notJpeg = JSONObject.parseObject(biap.checkPhoto(SdkTests.bean(1, "token"), new byte[]{1, 2, 3}));
        assertEquals("aac201 is not a Base64 JPEG", notJpeg.getString("msg"));
    }

    @Test
    public void portalScreenLoadsTheUrlAndHandsThePageResultToTheCallBack() throws Exception {
        Activity host = Robolectric.setupActivity(Activity.class);
        final String[] result = new String[1];
        // The lambda is the ESSCCallBack. The one-slot array lets it pass the result out of the
        // lambda.
        EsscSDK.getInstance().startSdk(host, Biap.getInstance().getIndexUrl(), r -> result[0] = r, "#1E90FF");
        // startSdk only records an intent on the host, so the screen is built from that intent by
        // hand.
        ESSCMainActivity screen = Robolectric.buildActivity(ESSCMainActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();

        WebView webView = screen.findViewById(R.id.web_view);
        assertEquals(server.url() + "/portal/#/base/info", shadowOf(webView).getLastLoadedUrl());
        assertEquals(Color.parseColor("#1E90FF"),
                ((ColorDrawable) screen.findViewById(R.id.rl_toolbar).getBackground()).getColor());

        // The shadow returns the object registered as "essc". Calling onResult by reflection plays
        // the page's window.essc.onResult call.
        Object bridge = shadowOf(webView).getJavascriptInterface("essc");
        bridge.getClass().getMethod("onResult", String.class).invoke(bridge, "{\"signNo\":\"42\"}");
        // runOnUiThread on the main thread runs the callback at once, so no looper idling is
        // needed before this check.
        assertEquals("{\"signNo\":\"42\"}", result[0]);

        screen.findViewById(R.id.iv_back).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void closeSdkFinishesTheOpenScreens() throws Exception {
        // Permissions are already granted, so the start calls lead straight to started intents
        // with no permission request in between.
        Activity host = SdkTests.grantedHost();
        EsscSDK.getInstance().startSdk(host, Biap.getInstance().getIndexUrl(), r -> { }, null);
        Activity portal = Robolectric.buildActivity(ESSCMainActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        EsscSDK.getInstance().startPaFace(host, SdkTests.bean(1, "token"), bean -> { }, null);
        Activity face = Robolectric.buildActivity(ESSCFaceDetectActivity.class,
                shadowOf(host).getNextStartedActivityForResult().intent).setup().get();

        // The portal screen registered itself with addDestoryActivity in baseInit. closeSDK must
        // finish both screens opened above.
        EsscSDK.getInstance().closeSDK();
        assertTrue(portal.isFinishing());
        assertTrue(face.isFinishing());
    }
}
