/*
 * Exercises TransferActivity as LayananActivity starts it after a package radio button and then
 * the transfer button are clicked. The open helper makes that hand-off and waits until LLmain
 * becomes visible, which marks the order as loaded. Orders persist on the server between opens
 * within a test. A second open therefore shows a new order number after cancelling, or a warning
 * dialog about an unfinished order for another package.
 */
package id.project6.sip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TransferTest extends WithServer {
    @Before
    public void signIn() throws Exception {
        TestSupport.signIn("budi.santoso@example.com", "Budi Santoso");
    }

    @Test
    public void showsOrderCopiesAndCancels() throws Exception {
        TransferActivity t = open(R.id.rbPaket3);
        // The fields are joined in the order order id, description, price, unique code and total;
        // 40,000 plus the unique code 101 gives the 40,101 total.
        assertEquals("ORD00001 Paket 3 bulan 40,000 101 40,101", text(t, R.id.txt_orderid) + " " + text(t, R.id.txt_keterangan)
                + " " + text(t, R.id.txt_harga) + " " + text(t, R.id.txt_kode_unik) + " " + text(t, R.id.txt_nominal_transfer));
        // The trailing space in the pattern matches the space between date and time. Each regex is
        // therefore a date followed by a hh:mm:ss time, and the due date is one day after today.
        DateTimeFormatter f = DateTimeFormatter.ofPattern("dd/MM/yyyy ");
        assertTrue(text(t, R.id.txt_date_time_order).matches(LocalDate.now().format(f) + "\\d\\d:\\d\\d:\\d\\d"));
        assertTrue(text(t, R.id.txt_due_date).matches(LocalDate.now().plusDays(1).format(f) + "\\d\\d:\\d\\d:\\d\\d"));
        // Each copy view puts its value on the clipboard without separators: 40101 for the shown
        // 40,101, and the account numbers as they are.
        assertEquals("40101", copy(t, R.id.nominal_tf));
        assertEquals("1220051550005", copy(t, R.id.mandiri_rek));
        assertEquals("7401461012", copy(t, R.id.bca_rek));
        // Cancelling asks for confirmation. The positive button cancels the order and closes the
        // screen, and the next open gets order ORD00002.
        t.findViewById(R.id.batalBTN).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.await(t::isFinishing);
        assertEquals("ORD00002", text(open(R.id.rbPaket3), R.id.txt_orderid));
    }

    @Test
    public void unfinishedOrderForOtherPackageWarnsAndCancels() throws Exception {
        open(R.id.rbPaket3);
        // Counting dialogs beforehand proves that exactly one dialog, the warning, appears for the
        // other package, and that none appears after cancelling.
        int shown = ShadowDialog.getShownDialogs().size();
        TransferActivity t = open(R.id.rbPaket12);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        assertTrue(((TextView) d.findViewById(android.R.id.message)).getText().toString().contains("(Pembelian Layanan Paket 3 bulan)"));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.await(t::isFinishing);
        // Once the 3-month order is cancelled, the 12-month package gets a fresh order number
        // without a second warning.
        t = open(R.id.rbPaket12);
        assertEquals("ORD00002 Paket 12 bulan", text(t, R.id.txt_orderid) + " " + text(t, R.id.txt_keterangan));
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
    }

    /**
     * paket is the id of the radio button clicked before the transfer button.
     */
    private TransferActivity open(int paket) throws Exception {
        Intent in = new Intent().putExtra("siswa_id", "10010451").putExtra("sekolah_id", "1001")
                .putExtra("siswa_nama", "Andi Pratama").putExtra("no_hp", "081234567801");
        LayananActivity l = Robolectric.buildActivity(LayananActivity.class, in).setup().get();
        l.findViewById(paket).performClick();
        l.findViewById(R.id.btnTransfer).performClick();
        TransferActivity t = Robolectric.buildActivity(TransferActivity.class, shadowOf(l).getNextStartedActivity()).setup().get();
        TestSupport.await(() -> t.findViewById(R.id.LLmain).getVisibility() == View.VISIBLE);
        return t;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Clicks the view and returns the text of the primary clip's first item, so the view must have
     * put text on the clipboard.
     */
    private static String copy(Activity a, int id) {
        a.findViewById(id).performClick();
        return ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }
}
