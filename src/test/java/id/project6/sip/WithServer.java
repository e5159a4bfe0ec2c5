package id.project6.sip;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.After;
import org.junit.Before;

import stubserver.SipStubServer;

/** Each test gets a fresh stand-in server that the app is pointed at, with nobody signed in. */
public abstract class WithServer {
    protected SipStubServer server;

    @Before
    public void startServer() throws Exception {
        FirebaseAuth.getInstance().signOut();
        server = SipStubServer.start(0);
        TestSupport.storeHost(server);
    }

    @After
    public void stopServer() {
        server.stop();
        FirebaseAuth.getInstance().signOut();
    }
}
