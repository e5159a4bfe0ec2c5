/*
 * Tests JadwalPelajaranActivity, whose tab row and ViewPager must stay in step. Each page is a
 * fragment whose "num" argument is its day index from 0 to 5. The page helper waits until the
 * fragment for a day has a view with the expected texts. Tab clicks and swipes are followed by
 * frames, which advances the looper and the pager's scroller so that page changes complete.
 */
package id.project6.sip.informasi;

import static org.junit.Assert.*;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import id.project6.sip.R;
import id.project6.sip.TestSupport;
import id.project6.sip.WithServer;
import java.time.Duration;
import java.util.Calendar;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class JadwalPelajaranTest extends WithServer {
    JadwalPelajaranActivity a;
    ViewPager pager;
    ViewGroup tabs;

    private void open(String sekolah, String siswa) {
        a = InformasiTest.open(JadwalPelajaranActivity.class, sekolah, siswa);
        pager = a.findViewById(R.id.pager);
        tabs = a.findViewById(R.id.tabHost);
    }

    private void page(int day, String want) throws Exception {
        TestSupport.await(() -> {
            for (Fragment f : a.getSupportFragmentManager().getFragments())
                if (f.getArguments().getInt("num") == day && f.getView() != null && want.equals(InformasiTest.text(f.getView()))) return true;
            return false;
        });
    }

    /**
     * Gives the pager's current item, a colon, then the indices of the selected tabs, so "3:3"
     * means page and tab agree.
     */
    private String selected() {
        String s = pager.getCurrentItem() + ":";
        for (int i = 0; i < tabs.getChildCount(); i++) if (tabs.getChildAt(i).isSelected()) s += i;
        return s;
    }

    private void frames() {
        for (int i = 0; i < 40; i++) {
            // 40 steps of 16 ms, 640 ms of simulated time, each followed by computeScroll so the
            // pager's smooth scroll advances.
            Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            pager.computeScroll();
        }
    }

    @Test public void sixDayTabsTodaySelectedEachPageItsOwnDay() throws Exception {
        open("1001", "10010451");
        assertEquals("Senin|Selasa|Rabu|Kamis|Jum'at|Sabtu|", InformasiTest.text(tabs));
        // Maps DAY_OF_WEEK to a tab index. Monday (2) gives (2+5)%7 = 0 and Saturday (7) gives 5,
        // while Sunday (1) gives 6 and is capped to 5.
        int today = Math.min(5, (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7);
        assertEquals(today + ":" + today, selected());
        // After the fourth tab is clicked, pages 2 to 4 are checked, each showing its own day's
        // lessons.
        tabs.getChildAt(3).performClick();
        frames();
        page(2, "07:00 s/d 08:30|IPS|Sri Wahyuni, S.Pd|08:30 s/d 10:00|Matematika|Dra. Nurhayati|");
        page(3, "07:00 s/d 08:30|Pendidikan Agama|Ahmad Fauzi, S.Ag|08:30 s/d 10:00|IPA|Yuliani, S.Si|");
        page(4, "07:00 s/d 08:30|PJOK|Dedi Kurnia, S.Pd|");
    }

    @Test public void tabTapAndSwipeStayInStepAndADayWithoutLessonsIsEmpty() throws Exception {
        open("2002", "20027781");
        tabs.getChildAt(5).performClick();
        frames();
        assertEquals("5:5", selected());
        page(4, "07:00 s/d 08:30|Fisika|Bambang Susilo, M.Pd|");
        // The pause gives any late load time to fill page 5 before the check that the day with no
        // lessons shows no text at all.
        Thread.sleep(500);
        page(5, "");
        tabs.getChildAt(0).performClick();
        frames();
        assertEquals("0:0", selected());
        long t = SystemClock.uptimeMillis();
        int w = pager.getWidth();
        // A drag from 80% to 20% of the pager's width: action 0 is down, 2 is move and 1 is up, 10
        // ms apart, which swipes from page 0 to page 1.
        for (int i = 0; i <= 6; i++)
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, i == 0 ? 0 : i == 6 ? 1 : 2, w * (0.8f - i * 0.1f), 100, 0));
        frames();
        assertEquals("1:1", selected());
        page(1, "07:00 s/d 08:30|Kimia|Ratna Dewi, S.Si|");
    }
}
