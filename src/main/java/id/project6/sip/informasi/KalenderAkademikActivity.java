/*
 * Shows a month calendar for one student, colours the days the server reports for that month, and
 * opens a detail dialog when a coloured day is tapped. A month change is the only trigger for a
 * fetch in this code: the listener waits one second, then runs getDataAkademik, whose background
 * step posts school id, student id, month and year and parses the reply. The results go into the
 * static akademikList and the date-to-index map akademikArray. refreshKalenderAkademik and
 * onSelectDate then read them. Both collections change only on the main thread, in the task's
 * onPreExecute and onPostExecute.
 */
package id.project6.sip.informasi;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import id.project6.sip.R;
import id.project6.sip.http.ControllerUrl;
import id.project6.sip.http.HttpClient;
import id.project6.sip.model.mAkademik;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KalenderAkademikActivity extends AppCompatActivity{

    /**
     * This list is static, so it outlives a single activity instance. Each fetch clears it in
     * onPreExecute and refills it in onPostExecute.
     */
    private static ArrayList<mAkademik> akademikList = new ArrayList<>();

    /**
     * Scratch slot the background task writes each parsed entry into before adding it to its list;
     * after a fetch with entries it holds the last one.
     */
    mAkademik susunanAkademik;

    private CaldroidFragment caldroidFragment;
    /**
     * Raw data_akademik array, set from the background thread each time a reply has a non-zero
     * sukses.
     */
    JSONArray allAkademik = null;
    /**
     * Maps a yyyy-MM-dd date string to that entry's position in akademikList. Only dates with a
     * non-empty keterangan are keys, so taps on other days find nothing.
     */
    Map<String, Integer> akademikArray = new HashMap<>();
    ProgressBar progressBar;
    ControllerUrl controllerUrl;
    LinearLayout llKeterangan;

    /**
     * Read from the launching Intent in onCreate and sent with every fetch; siswa_id and
     * siswa_nama also form the action bar subtitle.
     */
    String sekolah_id, siswa_id, siswa_nama;

    /**
     * Colours one calendar cell. dateString must be yyyy-MM-dd, and a string that fails to parse
     * is silently skipped. warna must be a colour string Color.parseColor accepts, and
     * refreshKalenderAkademik always passes a hex value. Any colour other than exactly #ffffff
     * also switches the day's text to colorWhite so it stays readable on the filled background.
     */
    private void setCustomResourceForDates(String dateString, String warna) {
        Date date = null;
        try {
            date = new SimpleDateFormat("yyyy-MM-dd").parse(dateString);
            if (caldroidFragment != null) {
                ColorDrawable background = new ColorDrawable(Color.parseColor(warna));
                caldroidFragment.setBackgroundDrawableForDate(background, date);
                if(!warna.equals("#ffffff"))
                    caldroidFragment.setTextColorForDate(R.color.colorWhite, date);
                // Redraws the calendar once per coloured date, so a month with n marked days
                // triggers n refreshes.
                caldroidFragment.refreshView();
            }
        } catch (ParseException ignored) {}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kalender_akademik);
        // getExtras() must be non-null here, so the activity has to be started with these three
        // string extras.
        sekolah_id = getIntent().getExtras().getString("sekolah_id");
        siswa_id = getIntent().getExtras().getString("siswa_id");
        siswa_nama = getIntent().getExtras().getString("siswa_nama");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Kalender Akademik");
        getSupportActionBar().setSubtitle(siswa_id+" - "+siswa_nama);

        llKeterangan = (LinearLayout)findViewById(R.id.llKeterangan);
        llKeterangan.removeAllViews();
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        controllerUrl = new ControllerUrl(this);
        final SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy");
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        caldroidFragment = new CaldroidFragment();

        // After recreation, Caldroid's saved state is restored instead of fresh arguments; the key
        // matches the one onSaveInstanceState writes.
        if (savedInstanceState != null) {
            caldroidFragment.restoreStatesFromKey(savedInstanceState, "CALDROID_SAVED_STATE");
        } else {
            Bundle args = new Bundle();
            Calendar cal = Calendar.getInstance();
            // Calendar.MONTH is zero-based while Caldroid's MONTH argument is one-based, so a
            // Calendar.MONTH of 0 becomes 1.
            args.putInt(CaldroidFragment.MONTH, cal.get(Calendar.MONTH) + 1);
            args.putInt(CaldroidFragment.YEAR, cal.get(Calendar.YEAR));
            args.putBoolean(CaldroidFragment.ENABLE_SWIPE, true);
            args.putBoolean(CaldroidFragment.SIX_WEEKS_IN_CALENDAR, true);
            args.putInt(CaldroidFragment.START_DAY_OF_WEEK, CaldroidFragment.MONDAY);
            args.putBoolean(CaldroidFragment.SQUARE_TEXT_VIEW_CELL, true);
            args.putInt(CaldroidFragment.THEME_RESOURCE, R.style.CaldroidCustom);
            caldroidFragment.setArguments(args);
        }
        // replace rather than add keeps a single calendar in R.id.calendar1 each time onCreate
        // runs.
        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        t.replace(R.id.calendar1, caldroidFragment);
        t.commit();

        final CaldroidListener listener = new CaldroidListener() {

            @Override
            public void onSelectDate(Date date, View view) {
                try {
                    // Formats the tapped day the same way the map keys are stored. A day with no
                    // entry makes get return null, and unboxing that into int throws
                    // NullPointerException, which the catch below swallows, so no dialog opens.
                    // For a key mapped to 3, the dialog shows akademikList.get(3).
                    int i = akademikArray.get(dateFormat.format(date));
                    mAkademik akademik = akademikList.get(i);

                    final Dialog dialog = new Dialog(KalenderAkademikActivity.this);
                    dialog.setContentView(R.layout.custom_dialog_akadmik);
                    dialog.setTitle("Detail Kalender Akademik");
                    TextView tvTanggal       = (TextView)dialog.findViewById(R.id.tvTanggal);
                    TextView tvKeterangan    = (TextView)dialog.findViewById(R.id.tvKeterangan);

                    // Re-renders the stored yyyy-MM-dd date as dd/MM/yyyy. An unparseable date
                    // throws ParseException, and the dialog is never shown.
                    tvTanggal.setText(new SimpleDateFormat("dd/MM/yyyy").format(new SimpleDateFormat("yyyy-MM-dd").parse(akademik.getTanggal())));
                    tvKeterangan.setText(akademik.getKeterangan());
                    Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
                    // if button is clicked, close the custom dialog
                    dialogButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }catch (NullPointerException | ParseException ignored){

                }
            }

            @Override
            public void onChangeMonth(final int month, final int year) {
                // Empties the legend rows of the previous month before the new month's data
                // arrive.
                llKeterangan.removeAllViews();
                // The fetch starts one second after the month changes. month and year are captured
                // as final values, so each delayed task uses the month that triggered it, and
                // several month changes within a second post one fetch per change.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new getDataAkademik(sekolah_id, siswa_id, month, year).execute();
                    }
                }, 1000);

            }

            @Override
            public void onLongClickDate(Date date, View view) {

            }

            @Override
            public void onCaldroidViewCreated() {

                caldroidFragment.getLeftArrowButton();

            }

        };
        caldroidFragment.setCaldroidListener(listener);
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
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves under the same key onCreate reads back, so a recreated activity restores the
        // calendar instead of reapplying the current month.
        if (caldroidFragment != null) {
            caldroidFragment.saveStatesToKey(outState, "CALDROID_SAVED_STATE");
        }
    }

    /**
     * Fetches one month of academic-calendar entries. Results are collected in the task's own
     * collections during doInBackground and swapped into the shared ones on the main thread
     * afterwards.
     */
    class getDataAkademik extends AsyncTask<Void, Void, Boolean> {
        private final String mIDSekolah, mIDSiswa, mMonth, mYear;
        // Filled off the main thread and handed to akademikList and akademikArray in
        // onPostExecute, so a later month's load replaces them instead of mixing in.
        private final ArrayList<mAkademik> fetched = new ArrayList<>();
        private final Map<String, Integer> fetchedIndex = new HashMap<>();

        getDataAkademik(String sekolah, String siswa, int month, int year) {
            mIDSekolah = sekolah;
            mIDSiswa = siswa;
            // Month and year are kept as text because the request body is built from string
            // arrays.
            mMonth = Integer.toString(month);
            mYear = Integer.toString(year);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Stays visible until onPostExecute hides it, whether the request succeeds or not.
            progressBar.setVisibility(View.VISIBLE);
            akademikList.clear();
            // indices in akademikArray point into akademikList, so both are reset together
            akademikArray.clear();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean success = false;
            try {
                HttpClient httpClient = new HttpClient();

                // keys and values are parallel arrays, and the n-th key is paired with the n-th
                // value when setJson builds the body. Month and year carry an angka: prefix, which
                // goes to the server as written.
                String[] keys = {"sekolah_id", "siswa_id", "bulan", "tahun"};
                String[] values = {mIDSekolah, mIDSiswa, "angka:"+mMonth, "angka:"+mYear};

                String input = httpClient.setJson(keys, values);
                Log.d("onSuccess", input);

                String URL = controllerUrl.getURL_getAkademikSiswa();
                String result = httpClient.doPostRequest(URL, input);
                Log.d("onSuccess", result);

                JSONObject object = new JSONObject(result);
                // getInt throws JSONException if sukses is missing; that lands in the catch and
                // the task reports failure. A sukses of 0 also reports failure, with nothing
                // parsed.
                int sukses = object.getInt("sukses");
                Log.d("onSuccess", Integer.toString(sukses));
                if (sukses != 0) {
                    allAkademik = object.getJSONArray("data_akademik");
                    for (int i = 0; i < allAkademik.length(); i++) {
                        JSONObject c = allAkademik.getJSONObject(i);
                        susunanAkademik   = new mAkademik(
                                c.getString("tanggal"),
                                c.getString("status"),
                                c.getString("keterangan"),
                                c.getString("warna")
                        );
                        // This uses the same non-empty keterangan filter as
                        // refreshKalenderAkademik, so the tappable dates are exactly the coloured
                        // ones. Index i matches fetched, which becomes akademikList whole, because
                        // every entry is added to it, filtered or not.
                        if(!c.getString("keterangan").equals(""))
                            fetchedIndex.put(c.getString("tanggal"), i);
                        fetched.add(susunanAkademik);
                    }
                    success = true;
                }

            } catch (IOException |JSONException ignored) {
            }

            // After an exception part way through the loop, fetched and fetchedIndex keep the
            // entries parsed so far, and onPostExecute still installs them; success only selects
            // the log line.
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
            // The results replace the shared collections whether or not the request succeeded, so
            // a failed load leaves an empty or partial month rather than the previous one.
            akademikList.clear();
            akademikList.addAll(fetched);
            akademikArray.clear();
            akademikArray.putAll(fetchedIndex);
            // Runs only after both collections have been swapped, because colouring reads
            // akademikList by position.
            refreshKalenderAkademik();
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Maps each entry's colour name to a hex value: Merah, Putih, Kuning and Hijau have their own
     * values, and any other name falls back to white, which leaves the text colour alone. Entries
     * with an empty keterangan are skipped.
     */
    public void refreshKalenderAkademik() {
        for (int i = 0; i < akademikList.size(); i++) {
            String warna;
            mAkademik akademik = akademikList.get(i);
            if (akademik.getWarna().equals("Merah")) warna = "#f44242";
            else if (akademik.getWarna().equals("Putih")) warna = "#ffffff";
            else if (akademik.getWarna().equals("Kuning")) warna = "#fcf11b";
            else if (akademik.getWarna().equals("Hijau")) warna = "#02d128";
            else warna = "#ffffff";

            if(!akademik.getKeterangan().equals(""))
                setCustomResourceForDates(akademik.getTanggal(), warna);
        }
    }

    /**
     * Appends one text row in the form dd/MM/yyyy - keterangan to llKeterangan, the legend area
     * that onCreate and each month change empty. An entry whose date does not parse as yyyy-MM-dd
     * adds no row.
     */
    public void generateKeteranganLayout(mAkademik akademik){
        try {
            SimpleDateFormat dateFormatTo = new SimpleDateFormat("dd/MM/yyyy");
            Date dateFrom = new SimpleDateFormat("yyyy-MM-dd").parse(akademik.getTanggal());
            TextView t = new TextView(this);
            t.setText(dateFormatTo.format(dateFrom)+ " - " +akademik.getKeterangan());
            llKeterangan.addView(t);
        }catch (ParseException ignored){

        }
    }
}
