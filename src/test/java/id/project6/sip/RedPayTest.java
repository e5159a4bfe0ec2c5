/*
 * Checks RedPayActivity, which LayananActivity's RedPay button starts for a signed-in user and
 * which loads a page URL from the server into its WebView. The redPay helper takes the Intent the
 * app itself starts, so each test covers the real hand-off. One test holds AsyncTasks so that
 * pause, resume and recreate overlap with pending loads, and it still expects a single order's
 * page. Another uses school "2002", for which the server's answer makes the screen toast the
 * expiry message and close.
 */
package id.project6.sip;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RedPayTest extends WithServer {
    @Before
    public void signIn() throws Exception {
        TestSupport.signIn("budi.santoso@example.com", "Budi Santoso");
    }

    @Test
    public void orderLoadsReturnedPage() throws Exception {
        RedPayActivity r = Robolectric.buildActivity(RedPayActivity.class, redPay("1001")).setup().get();
        WebView w = r.findViewById(R.id.webView);
        // The order request runs in the background, so the test polls until the WebView has loaded
        // any URL before comparing it.
        TestSupport.await(() -> shadowOf(w).getLastLoadedUrl() != null);
        assertEquals("https://203.0.113.10:8080/redpay/page/RP00001", shadowOf(w).getLastLoadedUrl());
    }

    @Test
    public void comingBackOrTurningKeepsTheOneOrder() throws Exception {
        Intent in = redPay("1001");
        // Tasks started from here on wait in this executor. The loads from setup and from the
        // resume after pause are both still pending when runHeld runs them together.
        PausedExecutorService tasks = TestSupport.holdTasks();
        ActivityController<RedPayActivity> c = Robolectric.buildActivity(RedPayActivity.class, in).setup().pause().resume();
        TestSupport.runHeld(tasks);
        // recreate replaces the activity instance, and c.get() then returns the new one. Its
        // WebView must still show page RP00001, not a second order.
        c.recreate();
        TestSupport.runHeld(tasks);
        assertEquals("https://203.0.113.10:8080/redpay/page/RP00001", shadowOf((WebView) c.get().findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void refusedOrderToastsAndCloses() throws Exception {
        RedPayActivity r = Robolectric.buildActivity(RedPayActivity.class, redPay("2002")).setup().get();
        // Waits for the activity to close itself; the final assertion requires that no URL was
        // loaded before it did.
        TestSupport.await(r::isFinishing);
        assertEquals("Pesanan pembayaran sudah kadaluarsa.", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf((WebView) r.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    /**
     * Clicks the real button on a LayananActivity set up with a student's extras and returns the
     * Intent it started. RedPayActivity therefore receives whatever extras LayananActivity adds.
     */
    private static Intent redPay(String sekolah) {
        Intent in = new Intent().putExtra("siswa_id", "10010451").putExtra("sekolah_id", sekolah)
                .putExtra("siswa_nama", "Andi Pratama").putExtra("no_hp", "081234567801");
        LayananActivity l = Robolectric.buildActivity(LayananActivity.class, in).setup().get();
        l.findViewById(R.id.btnRedPay).performClick();
        return shadowOf(l).getNextStartedActivity();
    }
}
