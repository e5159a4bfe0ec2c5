/*
 * Checks the academic calendar screen against the stub server from WithServer. up() opens
 * KalenderAkademikActivity for school 1001 and student 10010451, keeps its CaldroidFragment in f
 * for every helper, and waits for December 2026 to be coloured. Tests then read cell colours, tap
 * days and move between months.
 */
package id.project6.sip.informasi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import com.roomorama.caldroid.CaldroidFragment;
import id.project6.sip.R;
import id.project6.sip.TestSupport;
import id.project6.sip.WithServer;
import java.time.Duration;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KalenderAkademikTest extends WithServer {
    CaldroidFragment f;

    @Before public void up() throws Exception {
        f = AbsensiTest.december(InformasiTest.open(KalenderAkademikActivity.class, "1001", "10010451"));
        load(2026, 12, 21);
    }

    private Drawable cell(int y, int m, int d) { return AbsensiTest.cell(f, y, m, d); }

    private void load(int y, int m, int d) throws Exception {
        // Advances the main looper one second so posted work runs, then waits until the given
        // day's background is a ColorDrawable. A day such as 17 December keeps another kind of
        // drawable, so callers must pass a day that gets coloured.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestSupport.await(() -> cell(y, m, d) instanceof ColorDrawable);
    }

    private int colour(int y, int m, int d) { return ((ColorDrawable) cell(y, m, d)).getColor(); }

    private String tap(int m, int d) { return AbsensiTest.tap(f, m, d); }

    @Test public void notedDaysColouredTapShowsTheNoteAndNextMonthLoads() throws Exception {
        assertEquals(0xfff44242, colour(2026, 12, 21));
        assertEquals(0xfffcf11b, colour(2026, 12, 7));
        assertEquals(0xffffffff, colour(2026, 12, 18));
        assertFalse(cell(2026, 12, 17) instanceof ColorDrawable);
        // The expected text lists the dialog's texts in order, each ended by '|'.
        assertEquals("Tanggal|21/12/2026|Keterangan|Libur Semester Ganjil|OK|", tap(12, 21));
        f.nextMonth();
        load(2027, 1, 4);
        assertEquals(0xff02d128, colour(2027, 1, 4));
        assertEquals(0xfff44242, colour(2027, 1, 1));
    }

    @Test public void tapAfterTwoMonthsLoadedAtOnceShowsTheShownMonthsNote() throws Exception {
        AbsensiTest.loadPreviousAndThisMonthAtOnce(f);
        assertEquals("Tanggal|21/12/2026|Keterangan|Libur Semester Ganjil|OK|", tap(12, 21));
    }

    @Test public void dayWithoutNoteOpensNoDialog() throws Exception {
        assertNull(tap(12, 17));
    }
}
