/*
 * Shows a student's grades per subject. onCreate starts getMapel, which posts school and student
 * id and fills the subject names and ids behind the spinner. Picking a subject starts getNilai
 * with that subject's id, and its result is drawn as label and value rows in llDataNilai, next to
 * the semester and school year. The three lists are static and shared by every instance, so
 * onCreate empties the subject lists first, and the tasks replace list contents only in
 * onPostExecute on the main thread.
 */
package id.project6.sip.informasi;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import id.project6.sip.R;
import id.project6.sip.http.ControllerUrl;
import id.project6.sip.http.HttpClient;
import id.project6.sip.model.mNilai;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NilaiActivity extends AppCompatActivity {

    /**
     * mapelArray and kodeMapelArray are parallel: spinner position n shows mapelArray[n] and sends
     * kodeMapelArray[n] as pelajaran_id.
     */
    private static ArrayList<String> mapelArray = new ArrayList<>();
    private static ArrayList<String> kodeMapelArray = new ArrayList<>();

    /**
     * Grades of the subject on screen, emptied on each selection and refilled from each getNilai
     * result.
     */
    private static ArrayList<mNilai> nilaiArray = new ArrayList<>();

    /**
     * Scratch slot the background task writes each parsed grade into before adding it to its list.
     */
    mNilai susunanNilai;

    ArrayAdapter<String> adapterMapel;
    LinearLayout llDataNilai;
    TextView llDataSemester, llDataTahunAjar;

    Spinner spinnerMapel;

    ControllerUrl controllerUrl;
    /**
     * Raw arrays from the last replies with a non-zero sukses, written from background threads.
     */
    JSONArray allMapel = null, allNilai = null;
    String sekolah_id, siswa_id, siswa_nama;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nilai);
        controllerUrl = new ControllerUrl(this);
        mapelArray.clear();
        kodeMapelArray.clear();
        sekolah_id = getIntent().getExtras().getString("sekolah_id");
        siswa_id = getIntent().getExtras().getString("siswa_id");
        siswa_nama = getIntent().getExtras().getString("siswa_nama");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Nilai");
        getSupportActionBar().setSubtitle(siswa_id+" - "+siswa_nama);

        llDataNilai = (LinearLayout)findViewById(R.id.llDataNilai);

        spinnerMapel = (Spinner) findViewById(R.id.spinnerMapel);

        llDataSemester = (TextView)findViewById(R.id.llDataSemester);
        llDataTahunAjar = (TextView)findViewById(R.id.llDataTahunAjar);

        // The task can start before the adapter exists. Its results are applied in onPostExecute,
        // which runs on the main thread and so cannot run until onCreate has returned and
        // adapterMapel is set.
        new getMapel(sekolah_id, siswa_id).execute();
        // The adapter wraps mapelArray itself, so changes to that list appear once
        // notifyDataSetChanged is called.
        adapterMapel = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, mapelArray);
        spinnerMapel.setAdapter(adapterMapel);
        spinnerMapel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the parallel id list, so both lists must keep the same order
                // and length.
                String kode_mapel = kodeMapelArray.get(position);

                // Removes the old subject's rows at once, so they are not shown while the new
                // request runs.
                llDataNilai.removeAllViews();
                nilaiArray.clear();
                new getNilai(sekolah_id, siswa_id, kode_mapel).execute();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home){
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Adds a label/value pair: a grey caption, then the value in bold, full width, with margins of
     * 16 on every side; setMargins takes pixels, not dp.
     */
    public void generateView(LinearLayout linearLayout, String keterangan, String isi){
        TextView ttl = new TextView(this);
        ttl.setText(keterangan);
        ttl.setTextColor(Color.parseColor("#a7a7a7"));
        linearLayout.addView(ttl);
        TextView txt = new TextView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,    LinearLayout.LayoutParams.WRAP_CONTENT
        );
        params.setMargins(16,16,16,16);
        txt.setLayoutParams(params);
        txt.setText(isi);
        txt.setTypeface(null, Typeface.BOLD);
        linearLayout.addView(txt);
    }

    /**
     * Fetches the grades of one subject. The list is built in fetched off the main thread.
     * Semester and school year come from the top level of the same reply and are shown only when
     * the request succeeds.
     */
    class getNilai extends AsyncTask<Void, Void, Boolean> {
        private final String mSekolahID, mSiswaID, mPelajaranID;
        private String mSemester, mTahunAjar;
        // Filled off the main thread and handed to nilaiArray in onPostExecute, so a later
        // subject's grades replace these instead of mixing in.
        private final ArrayList<mNilai> fetched = new ArrayList<>();

        getNilai(String mIDSekolah, String mIDSiswa, String mIDPelajaran) {
            mSekolahID = mIDSekolah;
            mSiswaID = mIDSiswa;
            mPelajaranID = mIDPelajaran;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean success = false;
            try {
                HttpClient httpClient = new HttpClient();

                String[] keys = {"sekolah_id", "siswa_id", "pelajaran_id"};
                String[] values = {mSekolahID, mSiswaID, mPelajaranID};

                String input = httpClient.setJson(keys, values);

                String URL = controllerUrl.getURL_getNilai();
                String result = httpClient.doPostRequest(URL, input);
                Log.d("onSuccess", result);
                JSONObject object = new JSONObject(result);
                int sukses = object.getInt("sukses");
                Log.d("onSuccess", Integer.toString(sukses));
                if (sukses != 0) {
                    // Both stay null if sukses is 0 or parsing fails before this point;
                    // onPostExecute shows them only on success.
                    mSemester = object.getString("semester");
                    mTahunAjar = object.getString("tahun_ajar");

                    allNilai = object.getJSONArray("data_nilai");
                    for (int i = 0; i < allNilai.length(); i++) {
                        JSONObject c = allNilai.getJSONObject(i);
                        susunanNilai   = new mNilai(
                                c.getString("katnilai_nama"),
                                c.getString("nilai")
                        );
                        fetched.add(susunanNilai);
                    }
                    success = true;
                }

            } catch (IOException ignored) {
                Log.d("onSuccess", "IOException gagal");
                success = false;
            } catch (JSONException ignored) {
                Log.d("onSuccess", "JSONException gagal");
                success = false;
            }

            return success;
        }

        /**
         * On failure nothing is rendered, even if some grades were appended before the error.
         * Those stay in nilaiArray until the next selection clears it. Grades an earlier task drew
         * are removed first.
         */
        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);
            llDataNilai.removeAllViews();
            nilaiArray.clear();
            nilaiArray.addAll(fetched);
            if (success) {
                Log.d("onSuccess", "onPostExecute sukses");

                // These labels keep their previous text after a failed request, because they are
                // set only here.
                llDataSemester.setText(mSemester);
                llDataTahunAjar.setText(mTahunAjar);

                for (int i = 0; i < nilaiArray.size(); i++) {
                    mNilai nilai = nilaiArray.get(i);
                    generateView(llDataNilai, nilai.getKatnilai_nama(), nilai.getNilai());
                }
            } else {
                Log.d("onSuccess", "onPostExecute gagal");
            }
        }
    }

    /**
     * Loads the subject list for the spinner, started once from each onCreate.
     */
    class getMapel extends AsyncTask<Void, Void, Boolean> {
        private final String mSekolahID, mSiswaID;
        // Filled off the main thread and handed to the spinner's lists in onPostExecute, so they
        // change only on the main thread and a load from an earlier screen replaces them.
        private final ArrayList<String> fetchedMapel = new ArrayList<>(), fetchedKode = new ArrayList<>();

        getMapel(String mIDSekolah, String mIDSiswa) {
            mSekolahID = mIDSekolah;
            mSiswaID = mIDSiswa;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean success = false;
            try {
                HttpClient httpClient = new HttpClient();

                String[] keys = {"sekolah_id", "siswa_id"};
                String[] values = {mSekolahID, mSiswaID};

                String input = httpClient.setJson(keys, values);

                String URL = controllerUrl.getURL_getMapel();
                String result = httpClient.doPostRequest(URL, input);
                Log.d("onSuccess", result);
                JSONObject object = new JSONObject(result);
                int sukses = object.getInt("sukses");
                Log.d("onSuccess", Integer.toString(sukses));
                if (sukses != 0) {
                    // The subject list is read from the data_nilai key, the same key name the
                    // grade reply uses; each element must carry pelajaran_nama and pelajaran_id or
                    // a JSONException ends the loop.
                    allMapel = object.getJSONArray("data_nilai");
                    for (int i = 0; i < allMapel.length(); i++) {
                        JSONObject c = allMapel.getJSONObject(i);
                        fetchedMapel.add(c.getString("pelajaran_nama"));
                        fetchedKode.add(c.getString("pelajaran_id"));
                    }
                    success = true;
                }

            } catch (IOException | JSONException ignored) {
                success = false;
            }

            return success;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);
            if (success) {
                Log.d("onSuccess", "sukses");
            } else {
                Log.d("onSuccess", "gagal");
            }
            // Replaces both lists together, keeping names and ids aligned by position. This also
            // happens on failure, when they may be empty or hold only the entries parsed before
            // the error.
            mapelArray.clear();
            mapelArray.addAll(fetchedMapel);
            kodeMapelArray.clear();
            kodeMapelArray.addAll(fetchedKode);
            // Tells the spinner its backing list changed; only after this does it show the new
            // subjects.
            adapterMapel.notifyDataSetChanged();
        }
    }
}
