/*
 * Walks through the app one screen at a time. It builds the welcome screen and advances the main
 * looper until that screen finishes. Each Intent it starts is built into the next activity and
 * that activity's visible texts are printed. This repeats until a screen starts nothing.
 */
package id.project6.sip;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.time.Duration;

import stubserver.SipStubServer;

/**
 * The README's start command (not part of the test suite): starts the stand-in server, then opens
 * the launcher under Robolectric as a tap on the icon would and prints the texts of each screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The port comes from the system property sip.port and defaults to 0 when the property is
        // not set.
        SipStubServer server = SipStubServer.start(Integer.getInteger("sip.port", 0));
        TestSupport.pointAppAt(server);
        Activity screen = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        print(screen);
        // The loop runs at most 50 steps of 100 ms, five simulated seconds, waiting for the
        // welcome screen to finish before its started Intent is read.
        for (int i = 0; i < 50 && screen.isFinishing() == false; i++) {
            Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        Intent next = Shadows.shadowOf(screen).getNextStartedActivity();
        while (next != null) {
            // The class named in the Intent must be an Activity subclass, otherwise asSubclass
            // throws ClassCastException and the walk stops.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(type, next).setup().get();
            print(screen);
            next = Shadows.shadowOf(screen).getNextStartedActivity();
        }
        server.stop();
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + " (" + activity.getTitle() + ")");
        printTexts(activity.getWindow().getDecorView());
    }

    private static void printTexts(View view) {
        // A hidden view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons are TextView subclasses, so their labels print too; views with empty text print
        // nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
