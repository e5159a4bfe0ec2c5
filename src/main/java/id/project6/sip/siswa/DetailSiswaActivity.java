/*
 * Shows one student's details. The id and name passed in the launching intent appear at once, and
 * a background request then fetches the phone, address and email for that school and student id.
 * The nested task writes the parsed values into the activity's fields on the worker thread, and
 * onPostExecute reads them back on the main thread. A network or parse failure, or a zero "sukses"
 * flag, leaves those three text views blank.
 */
package id.project6.sip.siswa;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;

import id.project6.sip.R;
import id.project6.sip.http.ControllerUrl;
import id.project6.sip.http.HttpClient;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailSiswaActivity extends AppCompatActivity {

    ControllerUrl controllerUrl;

    String sekolah_id, siswa_id, siswa_nama, siswa_hp, siswa_alamat, siswa_email;

    TextView tvNIS, tvNama, tvAlamat, tvHP, tvEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_siswa);

        controllerUrl = new ControllerUrl(this);

        // getExtras() is used without a null check, so the activity must be started with extras; a
        // missing key only gives null text.
        sekolah_id = getIntent().getExtras().getString("sekolah_id");
        siswa_id = getIntent().getExtras().getString("siswa_id");
        siswa_nama = getIntent().getExtras().getString("siswa_nama");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Detail Siswa");
        getSupportActionBar().setSubtitle(siswa_id+" - "+siswa_nama);

        tvNIS = findViewById(R.id.tvNIS);
        tvNama = findViewById(R.id.tvNama);
        tvAlamat = findViewById(R.id.tvAlamat);
        tvHP = findViewById(R.id.tvHP);
        tvEmail = findViewById(R.id.tvEmail);

        // The id and name come from the intent, so they show even if the request below fails.
        tvNIS.setText(siswa_id);
        tvNama.setText(siswa_nama);


        // Started after the views are bound, because onPostExecute writes straight into them.
        new getSiswa(sekolah_id, siswa_id).execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Posts the two ids as JSON and keeps the three returned strings in the activity fields; the
     * Boolean result is true only when the response parsed and "sukses" was nonzero.
     */
    class getSiswa extends AsyncTask<Void, Void, Boolean> {

        private final String mSekolahID;
        private final String mSiswaID;

        getSiswa(String sekolah_id, String siswa_id) {
            mSekolahID = sekolah_id;
            mSiswaID = siswa_id;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean status=false;

            String[] key_name={"sekolah_id", "siswa_id"};
            String[] value={mSekolahID, mSiswaID};

            try {
                HttpClient httpClient = new HttpClient();
                String postJson = httpClient.setJson(key_name, value);
                String response = httpClient.doPostRequest(controllerUrl.getURL_getSiswa(), postJson);

                Log.d("onSuccess", response);

                JSONObject jObj = new JSONObject(response);
                int sukses = jObj.getInt("sukses");

                Log.d("onSuccess", Integer.toString(sukses));

                // Any nonzero "sukses" counts as found. A missing key among the three throws
                // JSONException and leaves status false, even if earlier fields were already
                // assigned.
                if (sukses != 0) {
                    siswa_hp = jObj.getString("siswa_hp");
                    siswa_alamat = jObj.getString("siswa_alamat");
                    siswa_email= jObj.getString("siswa_email");

                    status=true;
                }
            } catch (IOException | JSONException e) {

            }
            // Both exception types fall through to this line with status still false.
            return status;
        }

        @Override
        protected void onPostExecute(final Boolean status) {
            super.onPostExecute(status);
            if (status) {
                tvHP.setText(siswa_hp);
                tvAlamat.setText(siswa_alamat);
                tvEmail.setText(siswa_email);
                Log.d("onSuccess", "sukses");
            } else {
                // On failure the three fields are set to empty text rather than keeping any
                // earlier values.
                tvHP.setText("");
                tvAlamat.setText("");
                tvEmail.setText("");
                Log.d("onSuccess", "gagal");
            }
        }

    }
}
