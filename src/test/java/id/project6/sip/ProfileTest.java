/*
 * Drives ProfileActivity against the SipStubServer that WithServer sets up. Each test opens the
 * screen and polls the main looper until the background load fills the phone field. It then checks
 * the account and address shown, saves edits and reopens the screen to read them back. The open
 * and save helpers both wait through TestSupport.await, so they return only after the asynchronous
 * load or save has reached the screen.
 */
package id.project6.sip;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends WithServer {
    private static String text(ProfileActivity p, int id) {
        return ((TextView) p.findViewById(id)).getText().toString();
    }

    /**
     * The expected phone number signals that loading has finished; passing an empty string would
     * wait for an account the server returns no data for.
     */
    private static ProfileActivity open(String loadedHp) throws Exception {
        ProfileActivity p = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        TestSupport.await(() -> text(p, R.id.edtHandphone).equals(loadedHp));
        return p;
    }

    private static void save(ProfileActivity p, String hp, String alamat, String toast) throws Exception {
        // Toasts are cleared first so a toast with the same text from an earlier save cannot
        // satisfy the wait; whether the save succeeded is judged only by the toast text.
        ShadowToast.reset();
        ((EditText) p.findViewById(R.id.edtHandphone)).setText(hp);
        ((EditText) p.findViewById(R.id.edtAlamat)).setText(alamat);
        p.findViewById(R.id.btnSimpanProfil).performClick();
        TestSupport.await(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test public void showsProfileAndSavesIt() throws Exception {
        TestSupport.signIn("budi.santoso@example.com", "Budi Santoso");
        ProfileActivity p = open("081234567801");
        assertEquals("Budi Santoso", text(p, R.id.user_profile_name));
        assertEquals("budi.santoso@example.com", text(p, R.id.user_profile_email));
        assertEquals("Jl. Melati No. 12, Bandung", text(p, R.id.edtAlamat));
        ImageView photo = p.findViewById(R.id.user_profile_photo);
        assertEquals(R.drawable.img_circle_placeholder, shadowOf(photo.getDrawable()).getCreatedFromResId());
        save(p, "089900001111", "Jl. Merdeka 1, Bandung", "Profile berhasil disimpan");
        // A new activity loads the values back from the server, so the check proves the save
        // reached the server and was not only kept on screen.
        assertEquals("Jl. Merdeka 1, Bandung", text(open("089900001111"), R.id.edtAlamat));
    }

    @Test public void unknownParentLoadsEmptyAndSaveFails() throws Exception {
        TestSupport.signIn("tamu@example.com", "Tamu");
        // The controller stops before resume, so "x" is already in the phone field when the
        // activity resumes; the later wait for an empty field proves the load for an unknown
        // account overwrote the typed text.
        var c = Robolectric.buildActivity(ProfileActivity.class).create().start();
        ProfileActivity p = c.get();
        ((EditText) p.findViewById(R.id.edtHandphone)).setText("x");
        c.resume().visible();
        TestSupport.await(() -> text(p, R.id.edtHandphone).isEmpty());
        save(p, "0811", "Jl. A", "Profile gagal disimpan");
    }
}
