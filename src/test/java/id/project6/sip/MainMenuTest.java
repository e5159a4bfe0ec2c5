/*
 * Robolectric tests of MainActivity's menu grid and of how MyFirebaseMessagingService push
 * messages turn into grouped notifications and badge counts. Each test signs in and first empties
 * the service's static notification lists, because those lists outlive a single test. cell and
 * badge read a rendered grid cell after idling the main looper. push feeds a data message straight
 * into the service, and lines reads the text lines of the notification posted under an id. The
 * tests pin down each cell's label, icon and route, the adapter's handling of recycled views, and
 * the counts kept in shared preferences.
 */
package id.project6.sip;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.*;
import android.widget.*;
import com.google.firebase.messaging.RemoteMessage;
import id.project6.sip.service.MyFirebaseMessagingService;
import id.project6.sip.siswa.PilihSiswaActivity;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest extends WithServer {
    Context app = RuntimeEnvironment.getApplication();
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Before public void up() throws Exception {
        TestSupport.signIn("budi.santoso@example.com", "Budi Santoso");
        // The lists are static, so without clearing, messages from an earlier test would carry
        // into this one.
        MyFirebaseMessagingService.notifications.clear();
        MyFirebaseMessagingService.notifications_pengumuman.clear();
        MyFirebaseMessagingService.notifications_absensi.clear();
        MyFirebaseMessagingService.notifications_nilai.clear();
    }

    private static View cell(MainActivity m, int i) {
        // Idling the main looper lets pending layout and adapter work finish before a child is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return ((GridView) m.findViewById(R.id.gridMenu)).getChildAt(i);
    }

    private static String badge(MainActivity m, int i) {
        TextView b = cell(m, i).findViewById(R.id.gridview_tv_badge);
        // A hidden badge reads as an empty string, so tests compare counts as text.
        return b.getVisibility() == View.VISIBLE ? b.getText().toString() : "";
    }

    @Test public void recycledCellShowsAndOpensItsNewPosition() {
        // commit writes synchronously, so onResume reads badge_absensi as 2 when the activity
        // starts.
        prefs.edit().putInt("badge_absensi", 2).commit();
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView g = m.findViewById(R.id.gridMenu);
        // Builds a view for position 3 and passes it back as convertView for position 2, so the
        // adapter must rebind the recycled cell with position 2's label, badge and click target.
        View c = g.getAdapter().getView(2, g.getAdapter().getView(3, null, g), g);
        assertEquals("Absensi", ((TextView) c.findViewById(R.id.gridview_text)).getText().toString());
        assertEquals(View.VISIBLE, c.findViewById(R.id.gridview_tv_badge).getVisibility());
        c.performClick();
        // The click must route with position 2, not the 3 the view was first built for.
        assertEquals(2, shadowOf(m).getNextStartedActivity().getIntExtra("position", -1));
    }

    @Test public void gridShowsNineMenusBadgesAndRoutesEach() {
        prefs.edit().putInt("badge_absensi", 2).commit();
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        String[] labels = {"Kelola Siswa", "Pengumuman", "Absensi", "Nilai", "Perpustakaan", "Jadwal Pelajaran",
                "Tagihan", "Kalender Akademik", "PPOB"};
        // All nine cells are expected to be laid out as children at once.
        assertEquals(9, ((GridView) m.findViewById(R.id.gridMenu)).getChildCount());
        for (int i = 0; i < 9; i++) {
            View c = cell(m, i);
            assertEquals(labels[i], ((TextView) c.findViewById(R.id.gridview_text)).getText().toString());
            ImageView icon = c.findViewById(R.id.gridview_image);
            assertEquals(MainActivity.gridViewImageId[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
            // Only Absensi, index 2, has a badge, from the preference set above.
            assertEquals(i == 2 ? "2" : "", badge(m, i));
            c.performClick();
            Intent it = shadowOf(m).getNextStartedActivity();
            // Index 0 opens SiswaActivity and index 8 opens PPOBActivity; every other menu goes
            // through PilihSiswaActivity with its position as an extra.
            String want = i == 0 ? "siswa.SiswaActivity" : i == 8 ? "ppob.PPOBActivity" : "siswa.PilihSiswaActivity";
            assertEquals("id.project6.sip." + want, it.getComponent().getClassName());
            if (i > 0 && i < 8) assertEquals(i, it.getIntExtra("position", -1));
        }
        // Item id 1 is MainActivity's MENU_PROFILE entry.
        shadowOf(m).clickMenuItem(1);
        assertEquals(ProfileActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
    }

    private static void push(Service s, String title, String body, String menu) {
        Map<String, String> d = new HashMap<>();
        // The message carries title, body and menu as data entries, and menu decides which
        // notification and badge it goes to.
        d.put("title", title); d.put("body", body); d.put("menu", menu);
        ((MyFirebaseMessagingService) s).onMessageReceived(new RemoteMessage("sip", d));
    }

    private List<String> lines(int id) {
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
        // Returns null when nothing is posted under the id, which later checks use to confirm a
        // notification was removed.
        if (n == null) return null;
        List<String> out = new ArrayList<>();
        for (CharSequence l : n.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)) out.add(l.toString());
        return out;
    }

    @Test public void pushMessagesNotifyCountAndBadgeUntilMenuOpened() {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        Service s = Robolectric.setupService(MyFirebaseMessagingService.class);
        // The checks below expect id 1 for pengumuman, 2 for absensi, 3 for nilai and 0 for any
        // other menu, each listing its bodies in arrival order.
        push(s, "Pengumuman", "Rapor dibagikan", "pengumuman");
        push(s, "Pengumuman", "Libur semester", "pengumuman");
        push(s, "Absensi", "Andi hadir", "absensi");
        push(s, "Nilai", "Nilai Matematika", "nilai");
        // "lain" is none of the three badged menus, so Promo lands under id 0 and changes no
        // badge.
        push(s, "Info", "Promo", "lain");
        assertEquals(List.of("Rapor dibagikan", "Libur semester"), lines(1));
        assertEquals(List.of("Andi hadir"), lines(2));
        assertEquals(List.of("Nilai Matematika"), lines(3));
        assertEquals(List.of("Promo"), lines(0));
        assertEquals(2, prefs.getInt("badge_pengumuman", 0));
        assertEquals(1, prefs.getInt("badge_absensi", 0));
        assertEquals(1, prefs.getInt("badge_nilai", 0));
        // MainActivity is resumed and registered for the broadcast, so its grid already shows the
        // new counts without being reopened.
        assertEquals("2", badge(m, 1));
        assertEquals("1", badge(m, 2));
        assertEquals("1", badge(m, 3));

        // Opening the picker for Pengumuman, position 1, is expected to remove its notification
        // and reset its stored count to 0.
        Robolectric.buildActivity(PilihSiswaActivity.class, new Intent(app, PilihSiswaActivity.class).putExtra("position", 1)).setup();
        assertNull(lines(1));
        assertEquals(0, prefs.getInt("badge_pengumuman", -1));
        // A message after the reset starts a fresh list holding only its own line.
        push(s, "Pengumuman", "Baru", "pengumuman");
        assertEquals(List.of("Baru"), lines(1));
        // Position 6 is Tagihan; opening it is expected to remove notification id 0 and empty the
        // general list while leaving absensi's notification in place.
        Robolectric.buildActivity(PilihSiswaActivity.class, new Intent(app, PilihSiswaActivity.class).putExtra("position", 6)).setup();
        assertNull(lines(0));
        assertTrue(MyFirebaseMessagingService.notifications.isEmpty());
        assertEquals(List.of("Andi hadir"), lines(2));
    }
}
