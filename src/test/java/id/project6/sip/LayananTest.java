/*
 * Walks from the student picker for the Nilai menu into LayananActivity and checks the name shown
 * and the extras each pay button sends. pay checks a package radio button when given one, taps a
 * pay button and returns the captured intent. extras flattens an intent to its target's short
 * class name followed by key=value pairs in key order. One string comparison then covers both the
 * target and all extras.
 */
package id.project6.sip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import id.project6.sip.siswa.PilihSiswaActivity;

import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LayananTest extends WithServer {
    @Before
    public void signIn() throws Exception {
        TestSupport.signIn("budi.santoso@example.com", "Budi Santoso");
    }

    @Test
    public void unsubscribedStudentPicksPackageAndWayToPay() throws Exception {
        // Position 3 is the Nilai menu in MainActivity's grid.
        PilihSiswaActivity pilih = Robolectric.buildActivity(PilihSiswaActivity.class, new Intent().putExtra("position", 3)).setup().get();
        RecyclerView rv = pilih.findViewById(R.id.recyclerView);
        TestSupport.await(() -> rv.getChildCount() > 0);
        rv.getChildAt(0).findViewById(R.id.btnPilih).performClick();
        LayananActivity l = Robolectric.buildActivity(LayananActivity.class, shadowOf(pilih).getNextStartedActivity()).setup().get();
        assertEquals("Andi Pratama", ((TextView) l.findViewById(R.id.tvSiswaNama)).getText().toString());
        String who = " no_hp=081234567801 sekolah_id=1001 siswa_id=10010451";
        // A paket of 0 means no radio click, so the layout's default 1 month package gives 15000,
        // 1 and "Paket 1 bulan".
        assertEquals(".TransferActivity harga=15000 item_layanan=1 keterangan=Paket 1 bulan" + who, extras(pay(l, 0, R.id.btnTransfer)));
        assertEquals(".TransferActivity harga=40000 item_layanan=3 keterangan=Paket 3 bulan" + who, extras(pay(l, R.id.rbPaket3, R.id.btnTransfer)));
        // RedPay gets no item_layanan, so the expected string has no such pair.
        assertEquals(".RedPayActivity harga=125000 keterangan=Paket 12 bulan" + who, extras(pay(l, R.id.rbPaket12, R.id.btnRedPay)));
        Intent gp = pay(l, R.id.rbPaket6, R.id.btnGooglePay);
        assertTrue(gp.getStringExtra("order_id").length() > 0);
        // The order id depends on the clock, so it is only checked to be non-empty and then
        // removed before the exact comparison.
        gp.removeExtra("order_id");
        assertEquals(".LayananSuksesActivity item_layanan=6" + who, extras(gp));
    }

    private static Intent pay(LayananActivity l, int paket, int button) {
        // The checked button stays checked between calls on the same activity, so each later call
        // picks its package explicitly.
        if (paket != 0) {
            l.findViewById(paket).performClick();
        }
        l.findViewById(button).performClick();
        return shadowOf(l).getNextStartedActivity();
    }

    private static String extras(Intent i) {
        StringBuilder b = new StringBuilder(i.getComponent().getShortClassName());
        // TreeSet sorts the keys, so the order does not depend on how the bundle stores them.
        for (String k : new TreeSet<>(i.getExtras().keySet())) {
            b.append(' ').append(k).append('=').append(i.getStringExtra(k));
        }
        return b.toString();
    }
}
