/*
 * Tests AbsensiActivity's Caldroid attendance calendar, whose server data lies in late 2026. Setup
 * opens the screen for school 1001 and student 10010451. It then steps the calendar to December
 * 2026 whatever today's date is and waits for the four totals. The helpers read a day cell's
 * background colour, select a date through the listener and flatten the day dialog's texts. They
 * are static so other classes in the package can call them. One test holds background tasks so the
 * loads for two months overlap.
 */
package id.project6.sip.informasi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidGridAdapter;
import hirondelle.date4j.DateTime;
import id.project6.sip.R;
import id.project6.sip.TestSupport;
import id.project6.sip.WithServer;
import java.time.Duration;
import java.util.Calendar;
import java.util.GregorianCalendar;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AbsensiTest extends WithServer {
    AbsensiActivity a;
    CaldroidFragment f;

    @Before public void up() throws Exception {
        a = InformasiTest.open(AbsensiActivity.class, "1001", "10010451");
        f = december(a);
        totals("5 Hari|1 Hari|1 Hari|1 Hari");
    }

    private String total(int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    /**
     * s holds the texts of tvJmlH, tvJmlI, tvJmlA and tvJmlT joined with |.
     */
    private void totals(String s) throws Exception {
        // One simulated second passes first, so a delayed load scheduled by a month change can
        // start before the wait polls the totals.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestSupport.await(() -> s.equals(total(R.id.tvJmlH) + "|" + total(R.id.tvJmlI) + "|" + total(R.id.tvJmlA) + "|" + total(R.id.tvJmlT)));
    }

    private void previousMonth(String s) throws Exception {
        f.prevMonth();
        totals(s);
    }

    /** Steps to the data's month, whatever today is, letting each month's load finish. */
    static CaldroidFragment december(FragmentActivity a) throws Exception {
        CaldroidFragment f = (CaldroidFragment) a.getSupportFragmentManager().findFragmentById(R.id.calendar1);
        Calendar now = Calendar.getInstance();
        // Counts the months from now back to December 2026. In March 2027 it is 12 + 2 - 11 = 3,
        // so there are three prevMonth steps; a date before December 2026 gives a negative count
        // and nextMonth steps instead.
        int steps = (now.get(Calendar.YEAR) - 2026) * 12 + now.get(Calendar.MONTH) - Calendar.DECEMBER;
        // The loop settles before the first step and after each one, so every month's load
        // finishes before the calendar moves again.
        for (settle(a); steps != 0; steps -= Integer.signum(steps), settle(a)) {
            if (steps > 0) f.prevMonth(); else f.nextMonth();
        }
        return f;
    }

    /** Steps back and forth before either month's load runs, so the two loads overlap. */
    static void loadPreviousAndThisMonthAtOnce(CaldroidFragment f) {
        // Both month changes happen while their loads are held, and runHeld then completes both.
        // The tap test checks that the shown month's records are the ones used.
        PausedExecutorService tasks = TestSupport.holdTasks();
        f.prevMonth();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        f.nextMonth();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestSupport.runHeld(tasks);
    }

    private static void settle(FragmentActivity a) throws Exception {
        // 1100 ms lets a delayed load start before the wait for the progress bar to hide.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        TestSupport.await(() -> a.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
    }

    static Drawable cell(CaldroidFragment f, int y, int m, int d) {
        // Uses the grid adapter of the currently shown page and finds the cell by matching a
        // midnight DateTime in its date list.
        CaldroidGridAdapter g = f.getDatePagerAdapters().get(f.getCurrentVirtualPosition());
        return g.getView(g.getDatetimeList().indexOf(new DateTime(y, m, d, 0, 0, 0, 0)), null, null).getBackground();
    }

    static String tap(CaldroidFragment f, int m, int d) {
        // Calls the listener directly instead of clicking a cell. m is 1-based here, and
        // subtracting one gives Calendar's 0-based month.
        f.getCaldroidListener().onSelectDate(new GregorianCalendar(2026, m - 1, d).getTime(), null);
        // Returns null only when no dialog has been shown yet in this test; otherwise the texts of
        // the latest dialog are returned.
        Dialog g = ShadowDialog.getLatestDialog();
        // The root view of tvTanggal is the dialog's whole tree, so the result includes the OK
        // button's label.
        return g == null ? null : InformasiTest.text(g.findViewById(R.id.tvTanggal).getRootView());
    }

    private int colour(int m, int d) { return ((ColorDrawable) cell(f, 2026, m, d)).getColor(); }

    private String tap(int m, int d) { return tap(f, m, d); }

    @Test public void monthColouredTotalsDayDialogAndOtherMonth() throws Exception {
        assertEquals(0xff2ecc71, colour(12, 1));
        assertEquals(0xffffe100, colour(12, 4));
        assertEquals(0xffe74c3c, colour(12, 8));
        assertEquals(0xff49b4da, colour(12, 15));
        assertEquals("Tanggal|04/12/2026|Jam Masuk|07:15|Jam Keluar|11:00|Keterangan|TELAT|OK|", tap(12, 4));
        previousMonth("3 Hari|2 Hari|1 Hari|1 Hari");
        assertEquals(0xff49b4da, colour(11, 5));
        assertEquals("Tanggal|05/11/2026|Jam Masuk|-|Jam Keluar|-|Keterangan|SAKIT/IJIN|OK|", tap(11, 5));
        assertTrue(tap(11, 10).contains("ALPHA"));
        assertTrue(tap(11, 2).contains("HADIR"));
    }

    @Test public void tapAfterTwoMonthsLoadedAtOnceShowsTheShownMonthsDay() throws Exception {
        loadPreviousAndThisMonthAtOnce(f);
        assertEquals("Tanggal|04/12/2026|Jam Masuk|07:15|Jam Keluar|11:00|Keterangan|TELAT|OK|", tap(12, 4));
    }

    @Test public void dayWithoutRecordToastsAndEmptyMonthShowsZeroes() throws Exception {
        // 5 December has no record, so no dialog appears, only a toast.
        assertNull(tap(12, 5));
        assertEquals("Belum ada absensi", ShadowToast.getTextOfLatestToast());
        previousMonth("3 Hari|2 Hari|1 Hari|1 Hari");
        // Two months back is October 2026, which has no data, so every total reads "0 Hari".
        previousMonth("0 Hari|0 Hari|0 Hari|0 Hari");
    }
}
