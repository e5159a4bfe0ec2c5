/*
 * Checks TambahSiswaActivity, which looks up a student by school id and NIS before registering
 * them. A found student fills llDataSekolah and locks both inputs; Batal unlocks them and shows
 * the check button again; Simpan registers, finishes the activity and toasts success. Signing in
 * as Siti brings up the missing-phone toast, which Budi never sees.
 */
package id.project6.sip.siswa;

import static org.junit.Assert.*;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import id.project6.sip.R;
import id.project6.sip.TestSupport;
import id.project6.sip.WithServer;
import java.time.Duration;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class TambahSiswaTest extends WithServer {
    TambahSiswaActivity a;

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private void cek(String sekolah, String nis) {
        ((TextView) a.findViewById(R.id.edtSekolahID)).setText(sekolah);
        ((TextView) a.findViewById(R.id.edtSiswaNIS)).setText(nis);
        a.findViewById(R.id.btnCekSiswa).performClick();
    }

    private boolean shown(int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void toast(String text) throws Exception {
        TestSupport.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test public void checksCancelsAndSaves() throws Exception {
        TestSupport.signIn("budi.santoso@example.com", "Budi Santoso");
        a = Robolectric.buildActivity(TambahSiswaActivity.class).setup().get();
        cek("1001", "9999");
        // An unknown NIS gives only an error toast; the inputs stay editable and no school panel
        // appears.
        toast("Terjadi kesalahan.");
        assertTrue(a.findViewById(R.id.edtSiswaNIS).isEnabled());
        assertFalse(shown(R.id.llDataSekolah));

        cek("1001", "0454");
        TestSupport.await(() -> shown(R.id.llDataSekolah));
        assertEquals("1001 SMP Negeri 4 Bandung Fajar Nugroho 7A", String.join(" ",
                text(R.id.tvKodeSekolah), text(R.id.tvNamaSekolah), text(R.id.tvNamaSiswa), text(R.id.tvKelasSiswa)));
        assertFalse(a.findViewById(R.id.edtSekolahID).isEnabled() || a.findViewById(R.id.edtSiswaNIS).isEnabled());

        a.findViewById(R.id.btnBatal).performClick();
        // Running two seconds of queued main-thread work lets the cancel finish before the fields
        // are checked.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(a.findViewById(R.id.edtSekolahID).isEnabled() && a.findViewById(R.id.edtSiswaNIS).isEnabled());
        assertTrue(shown(R.id.btnCekSiswa) && !shown(R.id.llDataSekolah));

        cek("1001", "0454");
        TestSupport.await(() -> shown(R.id.llDataSekolah));
        a.findViewById(R.id.btnSimpanSiswa).performClick();
        TestSupport.await(a::isFinishing);
        toast("Registrasi siswa berhasil");
        assertFalse(ShadowToast.showedToast("Lengkapi No HP di profile terlebih dahulu."));

        SiswaActivity list = Robolectric.buildActivity(SiswaActivity.class).setup().get();
        RecyclerView rv = list.findViewById(R.id.recyclerView);
        TestSupport.await(() -> rv.getChildCount() == 4);
        // The new student is the fourth row, listed as 10010454: school id 1001 followed by the
        // 0454 typed in.
        assertEquals("10010454", ((TextView) rv.getChildAt(3).findViewById(R.id.tvNIS)).getText().toString());
    }

    @Test public void noPhoneAndRefusedSave() throws Exception {
        TestSupport.signIn("siti.rahma@example.com", "Siti Rahmawati");
        a = Robolectric.buildActivity(TambahSiswaActivity.class).setup().get();
        // The missing-phone toast appears on opening, before any check.
        toast("Lengkapi No HP di profile terlebih dahulu.");
        cek("1001", "0453");
        TestSupport.await(() -> shown(R.id.llDataSekolah));
        a.findViewById(R.id.btnSimpanSiswa).performClick();
        // The server refuses this save, so a failure toast shows and the activity stays open.
        toast("Siswa gagal disimpan");
        assertFalse(a.isFinishing());
    }
}
