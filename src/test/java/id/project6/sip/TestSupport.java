package id.project6.sip;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;

import stubserver.SipStubServer;

/** Joins the app to the stand-in server and waits for its background work. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Remote Config gives this server as the school host; the fixed addresses reach it through the proxy. */
    public static void pointAppAt(SipStubServer server) throws IOException {
        System.setProperty("remoteconfig.host_sip", "127.0.0.1:" + server.getPort());
        System.setProperty("remoteconfig.ssl_sip", "0");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.getTunnelPort()));
        HttpsURLConnection.setDefaultSSLSocketFactory(SipStubServer.clientSocketFactory());
    }

    /** As WelcomeActivity leaves it after the first start. */
    public static void storeHost(SipStubServer server) throws IOException {
        pointAppAt(server);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("host_sip", "127.0.0.1:" + server.getPort()).putString("ssl_sip", "0").commit();
    }

    /** The account chooser's answer for this account. */
    public static Intent chosenAccount(String email, String name) {
        return new Intent().putExtra(GoogleSignInApi.EXTRA_EMAIL, email).putExtra(GoogleSignInApi.EXTRA_DISPLAY_NAME, name);
    }

    public static void signIn(String email, String name) throws Exception {
        String token = com.google.android.gms.auth.api.Auth.GoogleSignInApi
                .getSignInResultFromIntent(chosenAccount(email, name)).getSignInAccount().getIdToken();
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(token, null));
    }

    /** Holds every AsyncTask until runHeld, so that loads overlap as on a slow network. */
    public static PausedExecutorService holdTasks() {
        PausedExecutorService tasks = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        return tasks;
    }

    /** Runs the held tasks in the order they were started, then what they post to the main looper. */
    public static void runHeld(PausedExecutorService tasks) {
        tasks.runAll();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (background tasks run on real threads). */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(10);
        }
    }
}
