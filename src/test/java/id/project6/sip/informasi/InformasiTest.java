/*
 * Checks PengumumanActivity, PerpustakaanActivity and TagihanActivity against the server's data
 * for the given school and student ids. The build helper sets up an activity with the extras the
 * app passes. The text helper joins the texts of visible TextViews with |, so a whole panel can be
 * compared as one string. Loads run in the background, so shown polls until a panel has any text.
 * One test holds all tasks so that pause, resume and recreate overlap with pending loads.
 */
package id.project6.sip.informasi;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import id.project6.sip.R;
import id.project6.sip.TestSupport;
import id.project6.sip.WithServer;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;

@RunWith(RobolectricTestRunner.class)
public class InformasiTest extends WithServer {
    @Before public void signIn() throws Exception { TestSupport.signIn("budi.santoso@example.com", "Budi Santoso"); }

    static <T extends Activity> T open(Class<T> c, String sekolah, String siswa) {
        return build(c, sekolah, siswa).get();
    }

    static <T extends Activity> ActivityController<T> build(Class<T> c, String sekolah, String siswa) {
        // The Intent names c explicitly and carries siswa_id, sekolah_id, siswa_nama and no_hp;
        // setup takes the activity through creation to visible.
        return Robolectric.buildActivity(c, new Intent(RuntimeEnvironment.getApplication(), c).putExtra("siswa_id", siswa)
                .putExtra("sekolah_id", sekolah).putExtra("siswa_nama", "Andi Pratama").putExtra("no_hp", "081234567801")).setup();
    }

    static int rows(ActivityController<? extends Activity> c) {
        return ((RecyclerView) c.get().findViewById(R.id.recyclerView)).getAdapter().getItemCount();
    }

    public static String text(View v) {
        // A hidden view contributes nothing, and neither do its children. Each visible TextView
        // adds its text plus |, so only a tree without a visible TextView yields an empty string.
        if (v.getVisibility() != View.VISIBLE) return "";
        String s = v instanceof TextView ? ((TextView) v).getText() + "|" : "";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) s += text(((ViewGroup) v).getChildAt(i));
        return s;
    }

    private String shown(Activity a, int id) throws Exception {
        View v = a.findViewById(id);
        // Returns as soon as anything visible has text, so the assertions rely on the load filling
        // the panel in a single main-looper pass.
        TestSupport.await(() -> text(v).length() > 0);
        return text(v);
    }

    @Test public void pengumumanListsTheSchoolsAnnouncements() throws Exception {
        String s = shown(open(PengumumanActivity.class, "1001", "10010451"), R.id.llData);
        assertTrue(s.startsWith("2026-12-14|Pembagian rapor semester ganjil"));
        assertTrue(s.contains("|2026-12-01|Penilaian Akhir Semester dimulai Senin, 7 Desember 2026.|2026-11-20|Siswa"));
    }

    @Test public void perpustakaanListsTheLoans() throws Exception {
        assertEquals("Kode Buku|B-0112|Judul Buku|Matematika SMP Kelas VII|Tanggal Pinjam|2026-12-01|Tanggal Harus Kembali|2026-12-15|"
                + "Kode Buku|B-0347|Judul Buku|Laskar Pelangi|Tanggal Pinjam|2026-12-10|Tanggal Harus Kembali|2026-12-24|",
                shown(open(PerpustakaanActivity.class, "1001", "10010451"), R.id.llData));
    }

    @Test public void tagihanShowsACardPerBill() throws Exception {
        String s = shown(open(TagihanActivity.class, "2002", "20027781"), R.id.llDataTagihan);
        // The first card alone is compared, cut off where the second "Jenis" label starts; the
        // next assertion checks the end of the last card.
        assertEquals("Jenis Tagihan :|SPP|Bulan :|November|Tahun Ajaran :|2026/2027|Nominal :|350000|Tanggal Tagihan :|01/11/2026|"
                + "Tanggal Jatuh Tempo :|10/11/2026|", s.substring(0, s.indexOf("Jenis", 1)));
        assertTrue(s.endsWith("|Desember|Tahun Ajaran :|2026/2027|Nominal :|350000|Tanggal Tagihan :|01/12/2026|Tanggal Jatuh Tempo :|10/12/2026|"));
    }

    @Test public void comingBackOrTurningWhileLoadingShowsEachRowOnce() throws Exception {
        PausedExecutorService tasks = TestSupport.holdTasks();
        // Each screen is paused and resumed, or recreated, while its first load is still held, and
        // runHeld then delivers every pending load together. Each list must still show its rows
        // only once: 3, 2 and 2 cards.
        ActivityController<PengumumanActivity> p = build(PengumumanActivity.class, "1001", "10010451").pause().resume();
        ActivityController<PerpustakaanActivity> b = build(PerpustakaanActivity.class, "1001", "10010451").pause().resume();
        ActivityController<TagihanActivity> t = build(TagihanActivity.class, "2002", "20027781").recreate();
        TestSupport.runHeld(tasks);
        assertEquals(3, rows(p));
        assertEquals(2, rows(b));
        // Splitting on the label gives one more piece than there are cards.
        assertEquals(2, text(t.get().findViewById(R.id.llDataTagihan)).split("Jenis Tagihan").length - 1);
    }

    @Test public void nothingFoundShowsTheNotFoundPanels() throws Exception {
        // School 2002 has no announcements, so the not-found panel shows and the list panel is
        // gone.
        Activity a = open(PengumumanActivity.class, "2002", "10010451");
        assertEquals("Pengumuman tidak ditemukan|", shown(a, R.id.llnotfound));
        assertEquals(View.GONE, a.findViewById(R.id.llData).getVisibility());
        assertEquals("Data peminjaman buku tidak ditemukan|", shown(open(PerpustakaanActivity.class, "1001", "10010454"), R.id.llnotfound));
        // TagihanActivity shows its not-found text inside the list panel itself rather than in
        // llnotfound.
        assertEquals("Tagihan Tidak ditemukan|", shown(open(TagihanActivity.class, "1001", "10010454"), R.id.llDataTagihan));
    }
}
