/*
 * Checks PilihSiswaActivity, the student chooser opened with an Intent extra position that picks a
 * menu. Opening it clears that menu's notification, its pending lines in
 * MyFirebaseMessagingService and its badge preference. Tapping a row starts the menu's screen for
 * a subscribed student, LayananActivity for one who isn't, or an intent with a launch action at
 * position 4. The stub server's private registrasi list, read by reflection, counts the
 * registrations that taps send, and Budi is signed in before each test.
 */
package id.project6.sip.siswa;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import id.project6.sip.LayananSuksesActivity;
import id.project6.sip.R;
import id.project6.sip.TestSupport;
import id.project6.sip.WithServer;
import id.project6.sip.service.MyFirebaseMessagingService;
import java.lang.reflect.Field;
import java.util.List;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import stubserver.SipStubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class PilihSiswaTest extends WithServer {
    Context app = RuntimeEnvironment.getApplication();
    NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Before public void signIn() throws Exception { TestSupport.signIn("budi.santoso@example.com", "Budi Santoso"); }

    private PilihSiswaActivity open(int position) throws Exception {
        PilihSiswaActivity a = Robolectric.buildActivity(PilihSiswaActivity.class, new Intent().putExtra("position", position)).setup().get();
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        TestSupport.await(() -> rv.getChildCount() == 3);
        return a;
    }

    private String tap(PilihSiswaActivity a, int row, int view) {
        ((RecyclerView) a.findViewById(R.id.recyclerView)).getChildAt(row).findViewById(view).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        if (i.getComponent() == null) {
            // An intent without a component is an implicit launch, described by action and nis
            // only, e.g. 'com.med.kipin.LAUNCH_FROM_SIP 10010451'.
            return i.getAction() + " " + i.getStringExtra("nis");
        }
        // The regex is greedy, so it drops everything up to the last dot and keeps the simple
        // class name.
        return String.join(" ", i.getComponent().getClassName().replaceAll(".*\\.", ""), i.getStringExtra("siswa_id"),
                i.getStringExtra("sekolah_id"), i.getStringExtra("siswa_nama"), i.getStringExtra("no_hp"));
    }

    private List<?> med() throws Exception {
        Field f = SipStubServer.class.getDeclaredField("registrasi");
        f.setAccessible(true);
        return (List<?>) f.get(server);
    }

    /** Subscribed only the app's way: a Google Pay invoice that the test marks paid. */
    private void subscribeAndi() throws Exception {
        server.markInvoicePaid("INV-andi");
        LayananSuksesActivity s = Robolectric.buildActivity(LayananSuksesActivity.class, new Intent().putExtra("sekolah_id", "1001")
                .putExtra("siswa_id", "10010451").putExtra("item_layanan", "1").putExtra("order_id", "INV-andi").putExtra("no_hp", "081234567801")).setup().get();
        // The success label confirms that the paid invoice INV-andi was accepted, after which taps
        // route Andi as subscribed.
        TestSupport.await(() -> "Pembelian layanan berhasil".equals(((TextView) s.findViewById(R.id.layananlabel)).getText().toString()));
    }

    @Test public void choosesStudentForMenu() throws Exception {
        MyFirebaseMessagingService.notifications_absensi.add("Andi hadir");
        prefs.edit().putInt("badge_absensi", 1).commit();
        nm.notify(2, new Notification());
        PilihSiswaActivity a = open(2);
        assertNull(shadowOf(nm).getNotification(2));
        assertTrue(MyFirebaseMessagingService.notifications_absensi.isEmpty());
        assertEquals(0, prefs.getInt("badge_absensi", -1));
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        assertEquals("Tanggal berakhir layanan : 30/11/2026", ((TextView) rv.getChildAt(0).findViewById(R.id.tvTempo)).getText().toString());

        // Before the purchase, Andi goes to LayananActivity, and the tap sends one registration
        // whose password equals the NIS, as the JSON below shows.
        assertEquals("LayananActivity 10010451 1001 Andi Pratama 081234567801", tap(a, 0, R.id.btnPilih));
        TestSupport.await(() -> med().size() == 1);
        assertEquals("{\"fname\":\"Andi Pratama\",\"nis\":\"10010451\",\"passwd\":\"10010451\",\"gender\":1,\"hp\":\"081234567801\",\"tlahir\":\"2000-01-01\"}",
                med().get(0).toString());

        subscribeAndi();
        assertEquals("AbsensiActivity 10010451 1001 Andi Pratama 081234567801", tap(open(2), 0, R.id.btnPilih));
    }

    @Test public void eachMenuClearsItsOwnNoticesAndRoutesBySubscription() throws Exception {
        subscribeAndi();
        List<List<String>> lines = List.of(MyFirebaseMessagingService.notifications, MyFirebaseMessagingService.notifications_pengumuman,
                MyFirebaseMessagingService.notifications_absensi, MyFirebaseMessagingService.notifications_nilai);
        String[] badges = {"", "badge_pengumuman", "badge_absensi", "badge_nilai"};
        String[] screens = {"", "PengumumanActivity", "AbsensiActivity", "NilaiActivity", "",
                "JadwalPelajaranActivity", "TagihanActivity", "KalenderAkademikActivity"};
        for (int p = 1; p <= 7; p++) {
            for (int n = 0; n < 4; n++) {
                nm.notify(n, new Notification());
                lines.get(n).add("x");
                prefs.edit().putInt(badges[n], 5).commit();
            }
            PilihSiswaActivity a = open(p);
            // Positions 1–3 clear their own slot; positions 4–7 clear slot 0, the general list.
            // E.g. p=5: notification 0 is cancelled and notifications is empty, while slots 1–3
            // keep theirs.
            int cleared = p <= 3 ? p : 0;
            for (int n = 0; n < 4; n++) {
                assertEquals(p + "/" + n, n == cleared, shadowOf(nm).getNotification(n) == null);
                assertEquals(p + "/" + n, n == cleared, lines.get(n).isEmpty());
                // A badge is reset to 0 only for a cleared slot 1–3; slot 0's badge stays 5 even
                // when its notification is cleared.
                assertEquals(p + "/" + n, n == cleared && n > 0 ? 0 : 5, prefs.getInt(badges[n], -1));
            }
            String andi = p == 4 ? "com.med.kipin.LAUNCH_FROM_SIP 10010451" : screens[p] + " 10010451 1001 Andi Pratama 081234567801";
            // Position 4 ignores subscription and sends only the NIS. Otherwise the unsubscribed
            // Sari goes to LayananActivity, except at position 1, where she reaches
            // PengumumanActivity like Andi.
            String sari = p == 4 ? "com.med.kipin.LAUNCH_FROM_SIP 10010452"
                    : (p == 1 ? screens[1] : "LayananActivity") + " 10010452 1001 Sari Lestari 081234567801";
            assertEquals(andi, tap(a, 0, R.id.bottom_wrapper1));
            assertEquals(sari, tap(a, 1, R.id.bottom_wrapper1));
        }
        // 7 positions × 2 taps = 14: every tap, position 4 included, sends one registration.
        TestSupport.await(() -> med().size() == 14);
    }
}
