/*
 * Checks the grades screen: NilaiActivity fills spinnerMapel with the student's subjects and shows
 * the selected subject's grades under the semester and school year. shown() waits for the grade
 * text to end with a given suffix, then joins the semester, year and grade texts, so each
 * assertion covers all three panels.
 */
package id.project6.sip.informasi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Spinner;
import id.project6.sip.R;
import id.project6.sip.TestSupport;
import id.project6.sip.WithServer;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;

@RunWith(RobolectricTestRunner.class)
public class NilaiTest extends WithServer {
    private NilaiActivity open(String sekolah, String siswa) { return InformasiTest.open(NilaiActivity.class, sekolah, siswa); }

    private String shown(NilaiActivity a, String end) throws Exception {
        // Waiting on the suffix lets the next subject's grades replace the old ones first: after
        // selecting Kimia, '75|' appears only once its grades are in.
        TestSupport.await(() -> InformasiTest.text(a.findViewById(R.id.llDataNilai)).endsWith(end));
        return InformasiTest.text(a.findViewById(R.id.llDataSemester)) + InformasiTest.text(a.findViewById(R.id.llDataTahunAjar))
                + InformasiTest.text(a.findViewById(R.id.llDataNilai));
    }

    @Test public void subjectsFillTheSpinnerAndEachShowsItsGrades() throws Exception {
        NilaiActivity a = open("2002", "20027781");
        assertEquals("Ganjil|2026/2027|Tugas|84|PTS|72|", shown(a, "72|"));
        Spinner s = a.findViewById(R.id.spinnerMapel);
        assertEquals(3, s.getCount());
        assertEquals("Fisika Kimia Bahasa Inggris", s.getItemAtPosition(0) + " " + s.getItemAtPosition(1) + " " + s.getItemAtPosition(2));
        s.setSelection(1);
        assertEquals("Ganjil|2026/2027|Tugas|80|Praktikum|86|PTS|75|", shown(a, "75|"));
    }

    @Test public void turningWhileLoadingAndQuickSubjectChangesShowEachOnce() throws Exception {
        PausedExecutorService tasks = TestSupport.holdTasks();
        ActivityController<NilaiActivity> c = InformasiTest.build(NilaiActivity.class, "2002", "20027781").recreate();
        TestSupport.runHeld(tasks);
        Spinner s = c.get().findViewById(R.id.spinnerMapel);
        // Three, not six: the load started before recreate() must not add its subjects a second
        // time.
        assertEquals(3, s.getCount());
        TestSupport.runHeld(tasks);
        // Kimia, then back to Fisika, before the held loads run; the final text must hold Fisika's
        // grades once, with nothing from Kimia.
        s.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        s.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        TestSupport.runHeld(tasks);
        assertEquals("Ganjil|2026/2027|Tugas|84|PTS|72|", shown(c.get(), "|"));
    }

    @Test public void studentWithoutSubjectsLeavesTheSpinnerEmpty() throws Exception {
        NilaiActivity a = open("1001", "10010454");
        // An empty result changes nothing to wait for, so the test sleeps and calls await with an
        // always-true condition before checking.
        Thread.sleep(500);
        TestSupport.await(() -> true);
        assertEquals(0, ((Spinner) a.findViewById(R.id.spinnerMapel)).getCount());
        assertEquals("", InformasiTest.text(a.findViewById(R.id.llDataNilai)));
    }
}
