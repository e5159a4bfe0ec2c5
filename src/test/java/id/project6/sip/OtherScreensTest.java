/*
 * Robolectric checks of screens outside the main flows that need no test server: the PPOB grid,
 * the two teacher screens and MyJobService. The PPOB test matches the label and icon of all nine
 * cells, checks that a tap only toasts and that the adapter rebinds a recycled view. The teacher
 * test compares each screen's text as flattened by InformasiTest.text. The job test checks that
 * the service is declared and returns false from onStartJob.
 */
package id.project6.sip;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import id.project6.sip.guru.DaftarGuruActivity;
import id.project6.sip.guru.InteraksiGuruActivity;
import id.project6.sip.informasi.InformasiTest;
import id.project6.sip.ppob.PPOBActivity;
import id.project6.sip.service.MyJobService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

    @Test public void ppobShowsNineCellsAndATapSaysNotYetAvailable() {
        ViewGroup grid = Robolectric.setupActivity(PPOBActivity.class).findViewById(R.id.grid);
        assertEquals(9, grid.getChildCount());
        String[] labels = {"Top up Balance", "Multi Finance", "Prepaid Internet", "Insurance", "Game Online", "Cable TV", "Travel Ticket", "PDAM", "PLN"};
        for (int i = 0; i < 9; i++) {
            assertEquals(labels[i], ((TextView) grid.getChildAt(i).findViewById(R.id.gridview_text)).getText());
            assertEquals(PPOBActivity.gridViewImages[i], shadowOf(((ImageView) grid.getChildAt(i).findViewById(R.id.gridview_image)).getDrawable()).getCreatedFromResId());
        }
        // Tapping the last cell, PLN, only shows a toast and opens no screen.
        grid.getChildAt(8).performClick();
        assertEquals("Belum tersedia", ShadowToast.getTextOfLatestToast());
        // Passing cell 0's view as convertView for position 1 checks that the adapter rewrites the
        // label instead of keeping "Top up Balance".
        View recycled = ((GridView) grid).getAdapter().getView(1, grid.getChildAt(0), grid);
        assertEquals("Multi Finance", ((TextView) recycled.findViewById(R.id.gridview_text)).getText());
    }

    @Test public void teacherScreensOpenWithTheirLayouts() {
        // Each screen is expected to show only its title as text.
        assertEquals("Daftar Guru|", InformasiTest.text(Robolectric.setupActivity(DaftarGuruActivity.class).findViewById(android.R.id.content)));
        assertEquals("Interaksi Guru|", InformasiTest.text(Robolectric.setupActivity(InteraksiGuruActivity.class).findViewById(android.R.id.content)));
    }

    @Test public void jobServiceIsRegisteredAndFinishesAtOnce() throws Exception {
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().getServiceInfo(new ComponentName(RuntimeEnvironment.getApplication(), MyJobService.class), 0));
        // Returning false from onStartJob tells the job scheduler the work is already done, so no
        // jobFinished call follows.
        assertFalse(Robolectric.setupService(MyJobService.class).onStartJob(null));
    }
}
