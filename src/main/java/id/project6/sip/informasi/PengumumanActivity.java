/*
 * Shows a scrollable list of announcements for one school and student, reloaded from a server each
 * time the screen comes to the foreground. onCreate reads the sekolah_id and siswa_id extras and
 * binds a MyRecyclerView to a PengumumanAdapter built over the static pengumumanList. onResume
 * empties that list and, only when a Firebase user is signed in, starts a getPengumuman task. The
 * task posts the two ids as JSON and parses the reply in the background into its own list. Back on
 * the main thread it swaps that list into the shared one and switches the loading, empty and data
 * panels.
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
import id.project6.sip.adapter.PengumumanAdapter;
import id.project6.sip.custom.MyRecyclerView;
import id.project6.sip.http.ControllerUrl;
import id.project6.sip.http.HttpClient;
import id.project6.sip.model.mPengumuman;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PengumumanActivity extends AppCompatActivity {
    mPengumuman susunanPengumuman;
    JSONArray allPengumuman = null;
    ProgressBar progressBar;
    LinearLayout llnotfound, llData, llNoData;
    /**
     * Static, so the list is shared by every instance of this screen and outlives it. It is
     * cleared and refilled in place, never reassigned, so the reference given to the adapter in
     * onCreate stays the one being updated.
     */
    private static ArrayList<mPengumuman> pengumumanList = new ArrayList<>();
    MyRecyclerView recyclerView;
    PengumumanAdapter pengumumanAdapter;
    String sekolah_id = "", siswa_id = "";
    FirebaseUser user;
    ControllerUrl controllerUrl;
    int position;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pengumuman);
        // Both ids come from the launching intent and are posted unchanged as the body of every
        // load this screen makes.
        sekolah_id= getIntent().getExtras().getString("sekolah_id");
        siswa_id= getIntent().getExtras().getString("siswa_id");
        user = FirebaseAuth.getInstance().getCurrentUser();
        controllerUrl = new ControllerUrl(this);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Pengumuman");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        llData = (LinearLayout) findViewById(R.id.llData);
        llNoData = (LinearLayout) findViewById(R.id.llNoData);
        llnotfound= (LinearLayout) findViewById(R.id.llnotfound);
        // Start in the empty state; llData becomes visible only after a load returns at least one
        // announcement.
        llNoData.setVisibility(View.VISIBLE);
        llData.setVisibility(View.GONE);

        recyclerView = (MyRecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is built over the shared list, so the notifyDataSetChanged calls after each
        // clear or refill are what redraw the rows.
        pengumumanAdapter = new PengumumanAdapter(PengumumanActivity.this, pengumumanList, llData, llNoData, position);
        recyclerView.setAdapter(pengumumanAdapter);
        // Rows fade in and out over 500 ms each when items are added or removed.
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setAddDuration(500);
        itemAnimator.setRemoveDuration(500);
        recyclerView.setItemAnimator(itemAnimator);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate acts like the back button.
        if(item.getItemId() == android.R.id.home){
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        // Clear the list and redraw before the fetch. The task puts in what it loaded when it
        // finishes.
        pengumumanList.clear();
        pengumumanAdapter.notifyDataSetChanged();
        // With no signed-in Firebase user no request is sent, so the list stays empty and the
        // empty panel from onCreate remains.
        if (user != null) {
            new getPengumuman(sekolah_id,siswa_id).execute((Void) null);
        }
        super.onResume();
    }

    /**
     * An AsyncTask instance can execute only once, so onResume builds a new one for every load.
     */
    class getPengumuman extends AsyncTask<Void, Void, Boolean> {

        private final String mSekolahID;
        private final String mSiswaID;
        // Filled off the main thread and handed to pengumumanList in onPostExecute, so the adapter's
        // list changes only on the main thread and an overlapping load replaces it.
        private final ArrayList<mPengumuman> fetched = new ArrayList<>();
        getPengumuman(String sekolah_id, String siswa_id) {
            mSekolahID = sekolah_id;
            mSiswaID = siswa_id;
        }

        @Override
        protected void onPreExecute() {
            // Put the screen in the loading state: empty panel shown, list hidden and spinner on
            // until onPostExecute.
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
                // Names and values pair up by index, giving a body with the keys sekolah_id and
                // siswa_id.
                String[] nameattray= new String[]{"sekolah_id","siswa_id"};
                String[] valuearray= new String[]{mSekolahID,mSiswaID};
                String json = httpClient.setJson(nameattray, valuearray) ;
                cekStr = httpClient.doPostRequest(controllerUrl.getURL_getPengumuman(),json);
                Log.d("onSuccess", cekStr);
                JSONObject jObj = new JSONObject(cekStr);

                // A missing sukses key throws JSONException. Like a value of 0, this leaves hasil
                // false and fetched empty.
                success = jObj.getInt("sukses");
                Log.d("onSuccess", Integer.toString(success));
                if (success != 0) {
                    allPengumuman = jObj.getJSONArray("data_pengumuman");

                    // Each element needs both pengumuman_tanggal and pengumuman_isi. If the third
                    // element lacks one, the first two stay in fetched but hasil stays false.
                    for (int i = 0; i < allPengumuman.length(); i++) {
                        JSONObject object = allPengumuman.getJSONObject(i);
                        String tanggal = object.getString("pengumuman_tanggal");
                        String isi = object.getString("pengumuman_isi");
                        susunanPengumuman = new mPengumuman(tanggal, isi);
                        fetched.add(susunanPengumuman);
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
            // The shared list is replaced rather than appended to, even when the task failed. A
            // reply with three items gives three rows, while an error before the first item gives
            // an empty list.
            pengumumanList.clear();
            pengumumanList.addAll(fetched);
            // The panels follow the list size, not the success flag, so items parsed before a
            // failure are still shown in llData.
            if (pengumumanList.isEmpty()){
                llnotfound.setVisibility(View.VISIBLE);
                llNoData.setVisibility(View.VISIBLE);
                llData.setVisibility(View.GONE);
            }else {
                llnotfound.setVisibility(View.GONE);
                llNoData.setVisibility(View.GONE);
                llData.setVisibility(View.VISIBLE);
            }
            pengumumanAdapter.notifyDataSetChanged();
        }
    }
}
