/*
 * Checks the student list in SiswaActivity: rows with name, NIS and school, a detail button that
 * starts DetailSiswaActivity, a fab that starts TambahSiswaActivity, and deletion behind a 'Hapus
 * Siswa?' dialog. open(rows) returns only after the progress bar is gone and the given number of
 * rows are laid out, with the h1000dp screen tall enough for every row.
 */
package id.project6.sip.siswa;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import id.project6.sip.R;
import id.project6.sip.TestSupport;
import id.project6.sip.WithServer;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class SiswaTest extends WithServer {
    private SiswaActivity open(int rows) throws Exception {
        SiswaActivity a = Robolectric.buildActivity(SiswaActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        TestSupport.await(() -> a.findViewById(R.id.progressBar).getVisibility() == View.GONE && rv.getChildCount() == rows);
        return a;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Presses the delete button, checks the confirmation message, then presses the given dialog
     * button; the negative one must leave the list unchanged.
     */
    private static void hapus(View row, int button) {
        row.findViewById(R.id.btnHapus).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Hapus Siswa?", text(d.getWindow().getDecorView(), android.R.id.message));
        d.getButton(button).performClick();
    }

    @Test public void listsOpensDetailAndAddAndDeletes() throws Exception {
        TestSupport.signIn("budi.santoso@example.com", "Budi Santoso");
        SiswaActivity a = open(3);
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        View rina = rv.getChildAt(2);
        assertEquals("Rina Kurniawati 20027781 SMA Negeri 2 Cimahi",
                text(rina, R.id.tvSiswaNama) + " " + text(rina, R.id.tvNIS) + " " + text(rina, R.id.tvSekolahNama));

        rina.findViewById(R.id.btnDetail).performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        // Robolectric only records the started intent, so the test builds DetailSiswaActivity from
        // it by hand.
        DetailSiswaActivity d = Robolectric.buildActivity(DetailSiswaActivity.class, detail).setup().get();
        // A non-empty email is taken as the sign that the detail has loaded.
        TestSupport.await(() -> text(d.getWindow().getDecorView(), R.id.tvEmail).length() > 0);
        View dv = d.getWindow().getDecorView();
        assertEquals("20027781 Rina Kurniawati 081377777781 Jl. Melati No. 12, Bandung rina.kurniawati@example.com",
                String.join(" ", text(dv, R.id.tvNIS), text(dv, R.id.tvNama), text(dv, R.id.tvHP), text(dv, R.id.tvAlamat), text(dv, R.id.tvEmail)));

        a.findViewById(R.id.fab).performClick();
        assertEquals(TambahSiswaActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        hapus(rv.getChildAt(0), AlertDialog.BUTTON_NEGATIVE);
        // Cancel first, then confirm: only the second press deletes, so the count drops from 3 to
        // 2 and a fresh list starts with Sari Lestari.
        hapus(rv.getChildAt(0), AlertDialog.BUTTON_POSITIVE);
        TestSupport.await(() -> rv.getAdapter().getItemCount() == 2);
        SiswaActivity again = open(2);
        assertEquals("Sari Lestari", text(((RecyclerView) again.findViewById(R.id.recyclerView)).getChildAt(0), R.id.tvSiswaNama));
        assertEquals(View.VISIBLE, again.findViewById(R.id.llData).getVisibility());
    }

    @Test public void comingBackWhileLoadingListsEachStudentOnce() throws Exception {
        TestSupport.signIn("budi.santoso@example.com", "Budi Santoso");
        PausedExecutorService tasks = TestSupport.holdTasks();
        // Pausing and resuming while tasks are held may start a second load before the first
        // finishes; once all of them run, the adapter must list each of the 3 students once.
        ActivityController<SiswaActivity> c = Robolectric.buildActivity(SiswaActivity.class).setup().pause().resume();
        TestSupport.runHeld(tasks);
        assertEquals(3, ((RecyclerView) c.get().findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test public void lastDeletedShowsEmptyPanelThenNotFound() throws Exception {
        TestSupport.signIn("siti.rahma@example.com", "Siti Rahmawati");
        SiswaActivity a = open(1);
        assertEquals(View.GONE, a.findViewById(R.id.llNoData).getVisibility());
        hapus(((RecyclerView) a.findViewById(R.id.recyclerView)).getChildAt(0), AlertDialog.BUTTON_POSITIVE);
        // Deleting the only student switches the open list to llNoData and hides llData.
        TestSupport.await(() -> a.findViewById(R.id.llNoData).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.findViewById(R.id.llData).getVisibility());

        // A newly opened list with no students shows llnotfound instead, with llData still hidden.
        SiswaActivity again = open(0);
        assertEquals(View.VISIBLE, again.findViewById(R.id.llnotfound).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.llData).getVisibility());
    }
}
