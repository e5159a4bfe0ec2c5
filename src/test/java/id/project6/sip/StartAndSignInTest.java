/*
 * Covers the launch and sign-in flow without WithServer: each test starts its own SipStubServer
 * and signs out of FirebaseAuth before and after. On a first start, WelcomeActivity stores the
 * host and SSL values that pointAppAt supplies in the default preferences, then moves to
 * LoginActivity after its splash delay. On later starts it opens MainActivity or LoginActivity
 * depending on the signed-in user. The LoginActivity tests return the Google account chooser's
 * result through receiveResult. They then check the button, progress bar, toast and Firebase user.
 */
package id.project6.sip;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import com.google.firebase.auth.FirebaseAuth;
import java.time.Duration;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;
import stubserver.SipStubServer;

@RunWith(RobolectricTestRunner.class)
public class StartAndSignInTest {
    SipStubServer server;

    @Before public void up() throws Exception { server = SipStubServer.start(0); FirebaseAuth.getInstance().signOut(); }
    @After public void down() { server.stop(); FirebaseAuth.getInstance().signOut(); }

    /**
     * Takes the next recorded start from the shadow's list and returns its class name, or null
     * when nothing more was started.
     */
    private static String next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    @Test public void firstStartFetchesConfigAfterSplashThenLogin() throws Exception {
        TestSupport.pointAppAt(server);
        Activity w = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Advancing 2900 ms and then 200 ms brackets the splash delay: nothing may start before
        // 2.9 s, and LoginActivity must have started by 3.1 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(next(w));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(LoginActivity.class.getName(), next(w));
        assertEquals("127.0.0.1:" + server.getPort(), PreferenceManager.getDefaultSharedPreferences(w).getString("host_sip", ""));
        assertEquals("0", PreferenceManager.getDefaultSharedPreferences(w).getString("ssl_sip", ""));
    }

    @Test public void laterStartOpensMainWhenSignedInElseLogin() throws Exception {
        TestSupport.storeHost(server);
        assertEquals(LoginActivity.class.getName(), next(Robolectric.buildActivity(WelcomeActivity.class).setup().get()));
        TestSupport.signIn("budi.santoso@example.com", "Budi Santoso");
        assertEquals(MainActivity.class.getName(), next(Robolectric.buildActivity(WelcomeActivity.class).setup().get()));
    }

    /**
     * The click must hide the button. The chooser Intent started for a result is then answered
     * with RESULT_OK and the given account data.
     */
    private LoginActivity chooseAccount(LoginActivity l, Intent account) {
        View button = l.findViewById(R.id.btnLoginGoogle);
        button.performClick();
        assertEquals(View.GONE, button.getVisibility());
        Intent chooser = shadowOf(l).getNextStartedActivityForResult().intent;
        // Removes the same chooser start from the plain started-activity list, so a later next()
        // reports only what starts after the account is returned.
        shadowOf(l).getNextStartedActivity();
        shadowOf(l).receiveResult(chooser, Activity.RESULT_OK, account);
        return l;
    }

    @Test public void signInOpensMain() throws Exception {
        TestSupport.storeHost(server);
        LoginActivity l = chooseAccount(Robolectric.buildActivity(LoginActivity.class).setup().get(),
                TestSupport.chosenAccount("budi.santoso@example.com", "Budi Santoso"));
        TestSupport.await(l::isFinishing);
        assertEquals(MainActivity.class.getName(), next(l));
        assertEquals("budi.santoso@example.com", FirebaseAuth.getInstance().getCurrentUser().getEmail());
    }

    @Test public void refusedSignInAndSukses0BringButtonBack() throws Exception {
        TestSupport.storeHost(server);
        // Null result data must fail the sign-in: a "Gagal Login" toast appears and the button
        // becomes visible again.
        LoginActivity l = chooseAccount(Robolectric.buildActivity(LoginActivity.class).setup().get(), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Gagal Login", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, l.findViewById(R.id.btnLoginGoogle).getVisibility());
        // An account with an empty email must also fail. No activity starts, the screen stays open
        // and no Firebase user is left signed in.
        chooseAccount(l, TestSupport.chosenAccount("", "Tanpa Email"));
        // The failure arrives from background work, so the test waits until both the button is
        // back and the progress bar is gone.
        TestSupport.await(() -> l.findViewById(R.id.btnLoginGoogle).getVisibility() == View.VISIBLE
                && l.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertNull(next(l));
        assertFalse(l.isFinishing());
        assertEquals("Gagal Login", ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }
}
