/*
 * Lets a signed-in user look up a student by school ID and NIS, show the returned school and
 * student details, and then save that student. onCreate wires the three buttons and, if a Firebase
 * user is signed in, starts getProfile to fetch the user's phone number. The check button runs
 * getSiswa, which fills the shared detail fields, locks the inputs and swaps the check button for
 * the details panel. The cancel button reverses that swap. The save button runs setSiswa, which on
 * success logs an analytics event, starts RegisterSIPSTudy and closes the screen.
 */
package id.project6.sip.siswa;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import id.project6.sip.R;
import id.project6.sip.http.ControllerUrl;
import id.project6.sip.http.HttpClient;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class TambahSiswaActivity extends AppCompatActivity {

    /**
     * The user types into these two inputs; they are disabled while the details panel is shown, so
     * the shown details match the key they were looked up with.
     */
    EditText edtSekolahID, edtSiswaNIS;
    /**
     * Display fields filled only by getSiswa.onPostExecute.
     */
    EditText tvKodeSekolah, tvNamaSekolah, tvNamaSiswa, tvAlamatSiswa, tvKelasSiswa;
    LinearLayout llDataSekolah;
    Button btnCekSiswa, btnBatal, btnSimpanSiswa;
    /**
     * Stays empty unless getProfile gets a successful response, and getProfile's check on it
     * decides whether the "complete your phone number" toast appears.
     */
    String nomorHP = "";

    private FirebaseAnalytics analytics;

    ControllerUrl controllerUrl;

    /**
     * Written by getSiswa (sekolah_kode in onPreExecute, the rest on the background thread) and
     * read back in its onPostExecute on the UI thread.
     */
    String sekolah_kode, sekolah_nama, siswa_nama, siswa_alamat, siswa_kelas;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tambah_siswa);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Tambah Siswa");

        analytics = FirebaseAnalytics.getInstance(this);

        // Supplies the endpoint URLs for all three tasks, so it must exist before any task can
        // run.
        controllerUrl = new ControllerUrl(this);

        edtSekolahID = (EditText) findViewById(R.id.edtSekolahID);
        edtSiswaNIS = (EditText) findViewById(R.id.edtSiswaNIS);
        tvKodeSekolah = (EditText) findViewById(R.id.tvKodeSekolah);
        tvNamaSekolah = (EditText) findViewById(R.id.tvNamaSekolah);
        tvNamaSiswa = (EditText) findViewById(R.id.tvNamaSiswa);
        tvAlamatSiswa = (EditText) findViewById(R.id.tvAlamatSiswa);
        tvKelasSiswa = (EditText) findViewById(R.id.tvKelasSiswa);

        llDataSekolah = (LinearLayout) findViewById(R.id.llDataSekolah);

        btnCekSiswa = (Button) findViewById(R.id.btnCekSiswa);
        btnBatal = (Button) findViewById(R.id.btnBatal);
        btnSimpanSiswa = (Button) findViewById(R.id.btnSimpanSiswa);

        btnCekSiswa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Input is read at click time and sent unchecked; empty fields just go to the
                // server and its response decides the outcome.
                new getSiswa(edtSekolahID.getText().toString(), edtSiswaNIS.getText().toString()).execute();

            }
        });

        btnBatal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel has an effect only while the details panel is shown.
                if (llDataSekolah.getVisibility() == View.VISIBLE) {

                    edtSekolahID.setEnabled(true);
                    edtSiswaNIS.setEnabled(true);

                    // Slides the panel down by its own height while fading it; at the end it is
                    // hidden and its alpha and offset are reset so a later slideUpNow starts from
                    // a neutral state.
                    llDataSekolah.animate()
                            .translationY(llDataSekolah.getHeight())
                            .alpha(0.0f)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    llDataSekolah.setVisibility(View.GONE);
                                    llDataSekolah.setAlpha(1.0f);
                                    llDataSekolah.setTranslationY(0);
                                }
                            });

                    // The button is made visible but transparent first; if it has not been laid
                    // out yet its height is 0, so the slide is posted to run after layout, when
                    // slideUpNow can offset by a real height.
                    btnCekSiswa.setVisibility(View.VISIBLE);
                    btnCekSiswa.setAlpha(0.0f);
                    if (btnCekSiswa.getHeight() > 0) {
                        slideUpNow(btnCekSiswa);
                    } else {
                        btnCekSiswa.post(new Runnable() {
                            @Override
                            public void run() {
                                slideUpNow(btnCekSiswa);
                            }
                        });
                    }

                }
            }
        });

        // The profile check runs once when the screen is created, and only for a signed-in user.
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        if (firebaseUser != null) {
            new getProfile(firebaseUser.getEmail()).execute();
        }

        btnSimpanSiswa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user is read again at click time; with no signed-in user the click does
                // nothing.
                FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
                if (firebaseUser != null) {
                    // Argument order is email, school ID, NIS, name, matching the setSiswa
                    // constructor.
                    new setSiswa(firebaseUser.getEmail(), edtSekolahID.getText().toString(),
                            edtSiswaNIS.getText().toString(), tvNamaSiswa.getText().toString()).execute();
                }
            }
        });

    }

    /**
     * Places the view one height below its resting spot and animates it back to 0 while fading in.
     * With a height of 0 the start offset is 0 and only the fade is seen, which is why callers
     * post the call when the height is not yet known.
     */
    private static void slideUpNow(final View v) {
        v.setTranslationY(v.getHeight());
        // Animate the view so that it appears to slide up
        v.animate()
                .translationY(0)
                .alpha(1.0f)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        v.setVisibility(View.VISIBLE);
                        v.setAlpha(1.0f);
                    }
                });
    }

    /**
     * The home arrow enabled in onCreate behaves like the back button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Saves the student to the user's account in the background; the outcome decides between
     * closing the screen and a failure toast.
     */
    class setSiswa extends AsyncTask<Void, Void, Boolean> {

        private final String mEmail;
        private final String mSiswaID;
        private final String mSekolahID;
        private final String mNama;

        setSiswa(String Email, String SekolahID, String SiswaID, String Nama) {
            mEmail = Email;
            mSekolahID = SekolahID;
            mSiswaID = SiswaID;
            mNama = Nama;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            String[] key = {"email", "sekolah_id", "siswa_id"};
            // siswa_id is the school ID joined to the NIS, e.g. "12" and "345" give "12345", the
            // same key getSiswa sends and RegisterSIPSTudy receives.
            String[] values = {mEmail, mSekolahID, mSekolahID + mSiswaID};

            // IO and JSON errors are caught and fall through to false, so a network failure shows
            // the same toast as a rejected save.
            try {

                HttpClient client = new HttpClient();
                String data = client.setJson(key, values);
                String result = client.doPostRequest(controllerUrl.getURL_setSiswa(), data);
                Log.d("onSuccess", result);

                JSONObject json = new JSONObject(result);
                // getInt throws JSONException if "sukses" is missing; any non-zero value counts as
                // success.
                int sukses = json.getInt("sukses");

                Log.d("onSuccess", Integer.toString(sukses));
                if (sukses != 0) {

                    return true;

                }

            } catch (IOException | JSONException e) {

            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            if (success) {

                // Analytics receives the school ID and NIS separately, not the joined key.
                Bundle params = new Bundle();
                params.putString("SekolahID", mSekolahID);
                params.putString("SiswaID", mSiswaID);
                params.putString("Nama", mNama);
                params.putString("Email", mEmail);

                analytics.logEvent("TambahSiswa", params);

                // The screen finishes right after starting the task, without waiting for it.
                new RegisterSIPSTudy(mSekolahID + mSiswaID, mNama, "", TambahSiswaActivity.this).execute((Void) null);
                finish();
            } else {
                Toast.makeText(TambahSiswaActivity.this, "Siswa gagal disimpan", Toast.LENGTH_SHORT).show();
                Log.d("onSuccess", "gagal");
            }
        }
    }

    /**
     * Looks up the student by school ID and NIS, then shows the result in the details panel.
     */
    class getSiswa extends AsyncTask<Void, Void, Boolean> {

        private final String mSiswaID;
        private final String mSekolahID;

        getSiswa(String SekolahID, String SiswaID) {
            mSekolahID = SekolahID;
            mSiswaID = SiswaID;
        }

        @Override
        protected void onPreExecute() {
            // Taken from the input on the UI thread before the background work, and later shown as
            // the school code.
            sekolah_kode = edtSekolahID.getText().toString();
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            String[] key = {"sekolah_id", "siswa_id"};
            // Same joined key as setSiswa, e.g. "12" + "345" gives "12345".
            String[] values = {mSekolahID, mSekolahID + mSiswaID};

            try {

                HttpClient client = new HttpClient();
                String data = client.setJson(key, values);
                String result = client.doPostRequest(controllerUrl.getURL_getSiswa(), data);
                Log.d("onSuccess", result);

                JSONObject json = new JSONObject(result);
                int sukses = json.getInt("sukses");

                Log.d("onSuccess", Integer.toString(sukses));
                if (sukses != 0) {

                    // If any of these four keys is missing, getString throws and the task returns
                    // false, but fields already assigned keep their new values.
                    sekolah_nama = json.getString("sekolah_nama");
                    siswa_nama = json.getString("siswa_nama");
                    siswa_alamat = json.getString("siswa_alamat");
                    // The class shown comes from the "siswa_kelas_id" key.
                    siswa_kelas = json.getString("siswa_kelas_id");

                    return true;

                }

            } catch (IOException | JSONException e) {

            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            if (success) {

                tvKodeSekolah.setText(sekolah_kode);
                tvNamaSekolah.setText(sekolah_nama);
                tvNamaSiswa.setText(siswa_nama);
                tvAlamatSiswa.setText(siswa_alamat);
                tvKelasSiswa.setText(siswa_kelas);

                Log.d("onSuccess", "sukses");

                // The panel swap happens only when the panel is hidden; if it is already visible,
                // only the texts are updated.
                if (llDataSekolah.getVisibility() == View.GONE) {

                    edtSekolahID.setEnabled(false);
                    edtSiswaNIS.setEnabled(false);

                    llDataSekolah.setVisibility(View.VISIBLE);
                    llDataSekolah.setAlpha(0.0f);
                    if (llDataSekolah.getHeight() > 0) {
                        slideUpNow(llDataSekolah);
                    } else {
                        llDataSekolah.post(new Runnable() {
                            @Override
                            public void run() {
                                slideUpNow(llDataSekolah);
                            }
                        });
                    }

                    // Mirrors the cancel handler: the check button slides down and fades, then is
                    // hidden with its alpha and offset reset for its next slide-up.
                    btnCekSiswa.animate()
                            .translationY(btnCekSiswa.getHeight())
                            .alpha(0.0f)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    btnCekSiswa.setVisibility(View.GONE);
                                    btnCekSiswa.setAlpha(1.0f);
                                    btnCekSiswa.setTranslationY(0);
                                }
                            });
                }

            } else {
                Toast.makeText(TambahSiswaActivity.this, "Terjadi kesalahan.", Toast.LENGTH_SHORT).show();
                Log.d("onSuccess", "gagal");
            }
        }
    }

    /**
     * Fetches the signed-in user's profile to find out whether a phone number is on record.
     */
    class getProfile extends AsyncTask<Void, Void, Boolean> {

        private final String mEmail;

        getProfile(String Email) {
            mEmail = Email;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            String[] key = {"email"};
            String[] values = {mEmail};

            try {

                HttpClient client = new HttpClient();
                String data = client.setJson(key, values);
                String result = client.doPostRequest(controllerUrl.getURL_getProfile(), data);
                Log.d("onSuccess", result);

                JSONObject json = new JSONObject(result);
                int sukses = json.getInt("sukses");

                Log.d("onSuccess", Integer.toString(sukses));
                if (sukses != 0) {

                    // nomorHP is assigned only on success; a failed or rejected request leaves it
                    // as it was.
                    nomorHP = json.getString("mobile_user_hp");

                    return true;

                }

            } catch (IOException | JSONException e) {

            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            if (success) {
                Log.d("onSuccess", "sukses");

            } else {
                Log.d("onSuccess", "gagal");
            }

            // This check runs whether or not the request succeeded, so a failed request also
            // triggers the phone number toast.
            if (nomorHP.equals("")) {
                Toast.makeText(TambahSiswaActivity.this, "Lengkapi No HP di profile terlebih dahulu.", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
