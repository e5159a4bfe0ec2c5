/*
 * Lists the books a student has borrowed from the library, reloaded from the server on every
 * resume. onCreate reads the school id, student id, student name and a position from the intent,
 * and puts "id - name" in the action bar subtitle. It then binds a PerpustakaanAdapter to the
 * static perpustakaanList. onResume clears that list and, if a Firebase user is signed in, runs
 * getPerpustakaan. That task posts the two ids, parses data_pinjam into four-field mPerpustakaan
 * records off the main thread, and then swaps them into the shared list and sets the panels.
 */
package id.project6.sip.informasi;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import id.project6.sip.R;
import id.project6.sip.adapter.PerpustakaanAdapter;
import id.project6.sip.custom.MyRecyclerView;
import id.project6.sip.http.ControllerUrl;
import id.project6.sip.http.HttpClient;
import id.project6.sip.model.mPerpustakaan;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PerpustakaanActivity extends AppCompatActivity {
    mPerpustakaan susunanPerpustakaan;
    JSONArray allPerpustakaan = null;
    ProgressBar progressBar;
    LinearLayout llnotfound, llData, llNoData;
    /**
     * Static, so every instance of this screen shares one list with its adapter. It is only
     * cleared and refilled, never reassigned, so the reference passed in onCreate keeps receiving
     * the loaded books.
     */
    private static ArrayList<mPerpustakaan> perpustakaanList = new ArrayList<>();
    MyRecyclerView recyclerView;
    PerpustakaanAdapter perpustakaanAdapter;
    String sekolah_id, siswa_id,siswa_nama;
    ControllerUrl controllerUrl;
    FirebaseUser user;
    int position;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perpustakaan);
        user = FirebaseAuth.getInstance().getCurrentUser();
        controllerUrl = new ControllerUrl(this);
        sekolah_id= getIntent().getExtras().getString("sekolah_id");
        siswa_id= getIntent().getExtras().getString("siswa_id");
        // siswa_nama is used only for the subtitle. Java string concatenation turns a missing name
        // into the text null, so id 12 with no name shows "12 - null".
        siswa_nama= getIntent().getExtras().getString("siswa_nama");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Data Peminjaman buku");
        getSupportActionBar().setSubtitle(siswa_id + " - " + siswa_nama);
        // getInt gives 0 when the position extra is absent; the value is passed to the adapter as
        // is.
        position = getIntent().getExtras().getInt("position");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        llData = (LinearLayout) findViewById(R.id.llData);
        llNoData = (LinearLayout) findViewById(R.id.llNoData);
        llnotfound= (LinearLayout) findViewById(R.id.llnotfound);
        // The screen opens in the empty state until a load brings at least one book.
        llNoData.setVisibility(View.VISIBLE);
        llData.setVisibility(View.GONE);

        recyclerView = (MyRecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        perpustakaanAdapter = new PerpustakaanAdapter(PerpustakaanActivity.this, perpustakaanList, llData, llNoData, position);
        recyclerView.setAdapter(perpustakaanAdapter);
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setAddDuration(500);
        itemAnimator.setRemoveDuration(500);
        recyclerView.setItemAnimator(itemAnimator);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home){
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        // The shared list is emptied and redrawn before the request, so a resumed screen does not
        // show the previous load's rows while waiting.
        perpustakaanList.clear();
        perpustakaanAdapter.notifyDataSetChanged();
        // Without a signed-in Firebase user no request is made and the cleared list stays empty.
        if (user != null) {
            new getPerpustakaan(sekolah_id,siswa_id).execute((Void) null);
        }
        super.onResume();
    }

    class getPerpustakaan extends AsyncTask<Void, Void, Boolean> {

        private final String mSekolahID;
        private final String mSiswaID;
        // Filled off the main thread and handed to perpustakaanList in onPostExecute, so the adapter's
        // list changes only on the main thread and an overlapping load replaces it.
        private final ArrayList<mPerpustakaan> fetched = new ArrayList<>();
        /**
         * The ids are copied when the task is built in onResume, so later changes to the activity
         * fields do not affect a running load.
         */
        getPerpustakaan(String sekolah_id, String siswa_id) {
            mSekolahID = sekolah_id;
            mSiswaID = siswa_id;
        }

        @Override
        protected void onPreExecute() {
            // Loading state: empty panel visible, list hidden, spinner shown until onPostExecute
            // hides it.
            llNoData.setVisibility(View.VISIBLE);
            llData.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            String cekStr;
            int success;
            boolean hasil = false;
            try {
                HttpClient httpClient = new HttpClient();
                String[] nameattray= new String[]{"sekolah_id","siswa_id"};
                String[] valuearray= new String[]{mSekolahID,mSiswaID};
                String json = httpClient.setJson(nameattray, valuearray) ;
                // Same request shape as the other lists here: a JSON body with sekolah_id and
                // siswa_id, posted to the borrowing-list endpoint.
                cekStr = httpClient.doPostRequest(controllerUrl.getURL_getListPerpustakaan(),json);
                Log.d("onSuccess", cekStr);
                JSONObject jObj = new JSONObject(cekStr);

                success = jObj.getInt("sukses");
                Log.d("onSuccess", Integer.toString(success));
                // Only a nonzero sukses reads data_pinjam. With 0 the task returns false and hands
                // over an empty list.
                if (success != 0) {
                    allPerpustakaan = jObj.getJSONArray("data_pinjam");

                    // Every element must carry kode_buku, nama_buku, tanggal_pinjam and
                    // tanggal_harus_kembali. A missing key throws, keeping the records already
                    // added but leaving hasil false.
                    for (int i = 0; i < allPerpustakaan.length(); i++) {
                        JSONObject object = allPerpustakaan.getJSONObject(i);
                        String kode_buku = object.getString("kode_buku");
                        String nama_buku = object.getString("nama_buku");
                        String tanggal_pinjam = object.getString("tanggal_pinjam");
                        String tanggal_harus_kembali = object.getString("tanggal_harus_kembali");

                        susunanPerpustakaan = new mPerpustakaan(kode_buku, nama_buku, tanggal_pinjam, tanggal_harus_kembali);
                        fetched.add(susunanPerpustakaan);
                    }
                    hasil = true;
                }
            } catch (IOException | JSONException ignored) {
            }

            return hasil;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);
            if(success){
                Log.d("onSuccess", "sukses");
            }else {
                Log.d("onSuccess", "gagal");
            }
            progressBar.setVisibility(View.GONE);
            // The result replaces the shared list whether or not the load succeeded. For example,
            // two parsed loans give exactly two rows even if an earlier load had added more.
            perpustakaanList.clear();
            perpustakaanList.addAll(fetched);
            // Panel choice depends only on whether any record arrived, so a partly parsed failed
            // reply still shows its rows.
            if (perpustakaanList.isEmpty()){
                llnotfound.setVisibility(View.VISIBLE);
                llNoData.setVisibility(View.VISIBLE);
                llData.setVisibility(View.GONE);
            }else {
                llnotfound.setVisibility(View.GONE);
                llNoData.setVisibility(View.GONE);
                llData.setVisibility(View.VISIBLE);
            }
            perpustakaanAdapter.notifyDataSetChanged();
        }
    }
}
