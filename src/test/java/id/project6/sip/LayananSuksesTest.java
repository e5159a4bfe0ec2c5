/*
 * Robolectric tests of what follows a Google Pay purchase, run against the test server from
 * WithServer. pay drives LayananActivity for a fixed student, picks the 6 month package, taps a
 * button and returns the intent it starts. label opens LayananSuksesActivity with that intent and
 * waits for its result text. pilih opens the student picker for a menu position and returns where
 * tapping the first student leads. A paid invoice should unlock the information menus and refuse a
 * second purchase, and a purchase with school id 2002 should still report failure.
 */
package id.project6.sip;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import id.project6.sip.informasi.AbsensiActivity;
import id.project6.sip.informasi.JadwalPelajaranActivity;
import id.project6.sip.informasi.KalenderAkademikActivity;
import id.project6.sip.informasi.NilaiActivity;
import id.project6.sip.informasi.TagihanActivity;
import id.project6.sip.siswa.PilihSiswaActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LayananSuksesTest extends WithServer {
    @Before
    public void signIn() throws Exception {
        TestSupport.signIn("budi.santoso@example.com", "Budi Santoso");
    }

    @Test
    public void paidInvoiceSubscribesStudent() throws Exception {
        // The order id made by LayananActivity is read back from the intent so the server marks
        // that same invoice paid.
        Intent gp = pay(R.id.btnGooglePay, "1001");
        server.markInvoicePaid(gp.getStringExtra("order_id"));
        assertEquals("Pembelian layanan berhasil", label(gp));
        // Menu positions from MainActivity's grid: 2 Absensi, 3 Nilai, 5 Jadwal Pelajaran, 6
        // Tagihan, 7 Kalender Akademik; each should now open its information screen instead of
        // LayananActivity.
        int[] menus = {2, 3, 5, 6, 7};
        Class<?>[] screens = {AbsensiActivity.class, NilaiActivity.class, JadwalPelajaranActivity.class, TagihanActivity.class, KalenderAkademikActivity.class};
        for (int i = 0; i < menus.length; i++) {
            assertEquals(screens[i].getName(), pilih(menus[i]).getComponent().getClassName());
        }
        // A second purchase by transfer for the same student is expected to close the screen with
        // the already-subscribed toast.
        Activity t = Robolectric.buildActivity(TransferActivity.class, pay(R.id.btnTransfer, "1001")).setup().get();
        TestSupport.await(t::isFinishing);
        assertEquals("Terjadi kesalahan, Anda masih berlangganan atau coba beberapa saat lagi.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unpaidOrUnsavedPurchaseFails() throws Exception {
        // LayananSuksesActivity opens here before any invoice is marked paid, so it is expected to
        // report failure by toast.
        Robolectric.buildActivity(LayananSuksesActivity.class, pay(R.id.btnGooglePay, "1001")).setup();
        TestSupport.await(() -> "Pembelian gagal silahkan menghubungi administrator".equals(ShadowToast.getTextOfLatestToast()));
        // Without a subscription, picking the student from the Absensi menu still leads to the
        // purchase screen.
        assertEquals(LayananActivity.class.getName(), pilih(2).getComponent().getClassName());
        Intent gp = pay(R.id.btnGooglePay, "2002");
        server.markInvoicePaid(gp.getStringExtra("order_id"));
        // Even with its invoice marked paid, the school 2002 purchase is expected to show the
        // failure label.
        assertEquals("Pembelian layanan Gagal", label(gp));
    }

    private static Intent pay(int button, String sekolah) {
        Intent in = new Intent().putExtra("siswa_id", "10010451").putExtra("sekolah_id", sekolah)
                .putExtra("siswa_nama", "Andi Pratama").putExtra("no_hp", "081234567801");
        LayananActivity l = Robolectric.buildActivity(LayananActivity.class, in).setup().get();
        // Every purchase in these tests uses the 6 month package.
        l.findViewById(R.id.rbPaket6).performClick();
        l.findViewById(button).performClick();
        // The intent is only captured, so each caller decides whether and how to start the next
        // screen.
        return shadowOf(l).getNextStartedActivity();
    }

    private static String label(Intent gp) throws Exception {
        TextView label = Robolectric.buildActivity(LayananSuksesActivity.class, gp).setup().get().findViewById(R.id.layananlabel);
        // The label is filled asynchronously, so the test polls until it has text.
        TestSupport.await(() -> label.getText().length() > 0);
        return label.getText().toString();
    }

    private static Intent pilih(int position) throws Exception {
        // position is the MainActivity grid index that PilihSiswaActivity routes on.
        PilihSiswaActivity p = Robolectric.buildActivity(PilihSiswaActivity.class, new Intent().putExtra("position", position)).setup().get();
        RecyclerView rv = p.findViewById(R.id.recyclerView);
        TestSupport.await(() -> rv.getChildCount() > 0);
        rv.getChildAt(0).findViewById(R.id.btnPilih).performClick();
        return shadowOf(p).getNextStartedActivity();
    }
}
