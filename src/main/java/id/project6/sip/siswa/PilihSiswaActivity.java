/*
 * Lets the user pick one of their students for a menu section. The "position" extra chooses which
 * pending notification, stored message list and badge count to reset. Each resume reloads the
 * student list for the signed-in Firebase user's email. The list is a static field handed to the
 * adapter, together with the layout containers and the position. The load task fills its own list
 * off the main thread, then swaps it into the shared list on the main thread and notifies the
 * adapter. With no signed-in user nothing is loaded, and the list stays empty after resume.
 */
package id.project6.sip.siswa;

import android.app.NotificationManager;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.med.kipinintegerator.KipinIntegerator;

import id.project6.sip.MyApp;
import id.project6.sip.R;
import id.project6.sip.adapter.PilihSiswaAdapter;
import id.project6.sip.custom.MyRecyclerView;
import id.project6.sip.http.ControllerUrl;
import id.project6.sip.http.HttpClient;
import id.project6.sip.model.mSiswa;
import id.project6.sip.service.MyFirebaseMessagingService;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PilihSiswaActivity extends AppCompatActivity {

    SharedPreferences session;
    int position;

    /**
     * Static, so it is shared by every instance. The adapter holds this same reference, which is
     * why the code only changes it in place with clear and addAll; assigning a new list would
     * leave the adapter showing the old one.
     */
    private static ArrayList<mSiswa> siswaList = new ArrayList<mSiswa>();
    FirebaseUser user;
    JSONArray allSiswa = null;
    mSiswa susunanSiswa;

    PilihSiswaAdapter pilihSiswaAdapter;
    ControllerUrl controllerUrl;

    MyRecyclerView recyclerView;

    ProgressBar progressBar;
    LinearLayout llData,llNoData,llnotfound;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pilih_siswa);

        session = PreferenceManager.getDefaultSharedPreferences(this);

        user = FirebaseAuth.getInstance().getCurrentUser();

        controllerUrl = new ControllerUrl(this);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Pilih Siswa");

        // getInt returns 0 when the key is absent, which sends this screen down the final else
        // branch below.
        position = getIntent().getExtras().getInt("position");

        NotificationManager notificationManager =  (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Clear the pending notifications and badge of the menu this screen was opened from
        if(position == 1){
            // Positions 1, 2 and 3 each cancel the notification whose id equals the position,
            // clear the matching message list and reset the matching badge key to 0.
            notificationManager.cancel(1);
            MyFirebaseMessagingService.notifications_pengumuman.clear();
            SharedPreferences.Editor editor=session.edit();
            editor.putInt("badge_pengumuman", 0);
            // commit writes the cleared badge synchronously before onCreate continues.
            editor.commit();
        }else if(position == 2){
            notificationManager.cancel(2);
            MyFirebaseMessagingService.notifications_absensi.clear();
            SharedPreferences.Editor editor=session.edit();
            editor.putInt("badge_absensi", 0);
            editor.commit();
        }else if(position == 3){
            notificationManager.cancel(3);
            MyFirebaseMessagingService.notifications_nilai.clear();
            SharedPreferences.Editor editor=session.edit();
            editor.putInt("badge_nilai", 0);
            editor.commit();
        }else{
            // Any other position, such as 0 from a missing extra, cancels notification 0 and
            // clears the general list without touching a badge count.
            notificationManager.cancel(0);
            MyFirebaseMessagingService.notifications.clear();
        }

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        llData = (LinearLayout) findViewById(R.id.llData);
        llNoData = (LinearLayout) findViewById(R.id.llNoData);
        llnotfound = (LinearLayout) findViewById(R.id.llnotfound);

        // Starts in the no-data state until the first load finishes.
        llNoData.setVisibility(View.VISIBLE);
        llData.setVisibility(View.GONE);

        recyclerView = findViewById(R.id.recyclerView);
        KipinIntegerator kipinIntegerator=((MyApp)getApplication()).getKipinIntegerator();

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Because the adapter receives siswaList by reference, the clear and addAll in
        // onPostExecute show up in it after notifyDataSetChanged.
        pilihSiswaAdapter = new PilihSiswaAdapter(this, siswaList, llData, llNoData, position, kipinIntegerator);
        recyclerView.setAdapter(pilihSiswaAdapter);

        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        // Rows added or removed animate over 500 ms each.
        itemAnimator.setAddDuration(500);
        itemAnimator.setRemoveDuration(500);
        recyclerView.setItemAnimator(itemAnimator);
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

    @Override
    public void onResume() {
        // Empties the list before the reload, so returning to this screen never shows rows from an
        // earlier load while the new one runs.
        siswaList.clear();
        pilihSiswaAdapter.notifyDataSetChanged();
        if (user != null) {
            new getAccount(user.getEmail()).execute();
        }
        super.onResume();
    }

    /**
     * Loads the students for one email. It shows the progress bar first, posts the email in the
     * background, and replaces siswaList when it finishes.
     */
    class getAccount extends AsyncTask<Void, Void, Boolean> {

        private final String mEmail;
        // Filled off the main thread and handed to siswaList in onPostExecute, so the adapter's
        // list changes only on the main thread and an overlapping load replaces it.
        private final ArrayList<mSiswa> fetched = new ArrayList<mSiswa>();

        getAccount(String email) {
            mEmail = email;
        }

        @Override
        protected void onPreExecute() {
            // llnotfound is not changed here, so a not-found panel from a previous load stays
            // visible until onPostExecute decides again.
            llNoData.setVisibility(View.VISIBLE);
            llData.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean status=false;

            String[] key_name={"email"};
            String[] value={mEmail};

            try {
                HttpClient httpClient = new HttpClient();
                String postJson = httpClient.setJson(key_name, value);
                String response = httpClient.doPostRequest(controllerUrl.getURL_getListSiswa(), postJson);

                Log.d("onSuccess", response);

                JSONObject jObj = new JSONObject(response);
                int sukses = jObj.getInt("sukses");

                Log.d("onSuccess", Integer.toString(sukses));

                if (sukses != 0) {
                    // allSiswa and susunanSiswa are activity fields written on the worker thread;
                    // only fetched is read after this method returns.
                    allSiswa = jObj.getJSONArray("siswa");

                    for (int i = 0; i < allSiswa.length(); i++) {
                        JSONObject c = allSiswa.getJSONObject(i);

                        // Each element must carry all seven string keys. One missing key throws
                        // JSONException, stops the loop and leaves status false, but the rows
                        // already added to fetched are still shown by onPostExecute.
                        susunanSiswa = new mSiswa(c.getString("siswa_id"),
                                c.getString("siswa_nama"),
                                c.getString("sekolah_id"),
                                c.getString("sekolah_nama"),
                                c.getString("status_langganan"),
                                c.getString("siswa_no_telp"),
                                c.getString("tanggal_tempo"));
                        fetched.add(susunanSiswa);
                    }

                    status=true;
                }
            } catch (IOException | JSONException e) {

            }
            return status;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);
            if (success) {
                Log.d("onSuccess", "sukses");
            } else {
                Log.d("onSuccess", "gagal");
            }
            // Runs whether or not the load succeeded. For example, a failure with nothing fetched
            // shows the not-found and no-data panels, while three fetched students show the data
            // panel.
            progressBar.setVisibility(View.GONE);
            // Replacing the contents here means that when two loads overlap, the one that finishes
            // last decides what the list holds.
            siswaList.clear();
            siswaList.addAll(fetched);
            if (siswaList.isEmpty()) {
                llnotfound.setVisibility(View.VISIBLE);
                llNoData.setVisibility(View.VISIBLE);
                llData.setVisibility(View.GONE);
            } else {
                llnotfound.setVisibility(View.GONE);
                llNoData.setVisibility(View.GONE);
                llData.setVisibility(View.VISIBLE);
            }
            pilihSiswaAdapter.notifyDataSetChanged();
        }

    }


}
