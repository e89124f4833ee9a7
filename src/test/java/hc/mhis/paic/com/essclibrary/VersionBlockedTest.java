/*
 * Checks that after the portal's version check fails at init, each of the three SDK start calls is
 * refused: it shows a toast and opens no activity, both on the main thread and from a worker
 * thread.
 */
package hc.mhis.paic.com.essclibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Its own class, so its own JVM: EsscSDK keeps the first init's answer for the process. */
@RunWith(RobolectricTestRunner.class)
public class VersionBlockedTest {

    @Test
    public void serverThatWantsANewerSdkBlocksTheStartCalls() throws Exception {
        // PortalServer answers the version check with code 100001 when _sdk_version is missing or
        // below 1.0.3, and the assertions below expect init to have received that refusal.
        PortalServer server = new PortalServer("1.0.3");
        try {
            SdkTests.init(server);
            Activity host = SdkTests.grantedHost();
            EsscSDK sdk = EsscSDK.getInstance();

            // The same three calls run twice, first on the test thread and then from a worker, so
            // they are kept in one Runnable.
            Runnable startCalls = () -> {
                sdk.startSdk(host, server.url(), r -> { }, "#1E90FF");
                sdk.startScanCode(host, "#1E90FF");
                sdk.startPaFace(host, SdkTests.bean(1, "token"), bean -> { }, "#1E90FF");
            };
            startCalls.run();

            // Each refused call starts no activity and shows one toast, so three calls give three
            // toasts.
            assertNull(shadowOf(host).getNextStartedActivity());
            assertEquals(3, ShadowToast.shownToastCount());
            assertEquals("请升级SDK", ShadowToast.getTextOfLatestToast());

            // From a worker thread the calls return, and their toasts show on the main thread.
            Thread worker = new Thread(startCalls);
            // Daemon, so a call that hangs cannot keep the JVM alive. join waits at most 5
            // seconds, and isAlive then shows whether all three calls returned.
            worker.setDaemon(true);
            worker.start();
            worker.join(5000);
            assertFalse(worker.isAlive());
            // Idling the main looper runs the toasts the worker requested, which raises the count
            // from 3 to 6.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(6, ShadowToast.shownToastCount());
            assertNull(shadowOf(host).getNextStartedActivity());
        } finally {
            // Frees the loopback port even when an assertion fails.
            server.stop();
        }
    }
}
