/*
 * Shows one student's monthly attendance on a Caldroid calendar, colouring each day by its status
 * letter and filling four total counters. Each month change reported by the calendar schedules a
 * getDataAbsensi task. That task posts the school id, student id, month and year, then parses the
 * reply into records plus a date-to-index map. On the UI thread it swaps these into absensiList
 * and absenArray and repaints through refreshKalenderAbsensi. Tapping a date looks it up through
 * absenArray into absensiList and opens a detail dialog. The calendar state is saved under one key
 * in onSaveInstanceState and restored with the same key in onCreate.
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
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import id.project6.sip.R;
import id.project6.sip.http.ControllerUrl;
import id.project6.sip.http.HttpClient;
import id.project6.sip.model.mAbsensi;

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

public class AbsensiActivity extends AppCompatActivity {

    TextView tvJmlH, tvJmlI, tvJmlA, tvJmlT;
    LinearLayout LLDetailAbsen;
    private CaldroidFragment caldroidFragment;
    ProgressBar progressBar;
    mAbsensi susunanAbsensi;
    ControllerUrl controllerUrl;
    JSONArray allAbsensi = null;
    /**
     * Static, so it is shared by every instance of this activity; the positions in this list are
     * the values stored in absenArray, so the two must always be replaced together.
     */
    private static ArrayList<mAbsensi> absensiList = new ArrayList<mAbsensi>();

    String siswa_id, siswa_nama;
    String sekolah_id;
    /**
     * Day totals for statuses H, I, A and T in the loaded month; reset in onPreExecute, set from
     * the server reply, then shown in onPostExecute.
     */
    int jumlah_h = 0, jumlah_i = 0, jumlah_a = 0, jumlah_t = 0;
    /**
     * Maps a yyyy-MM-dd date string to that day's position in absensiList; a date with no key has
     * no attendance record.
     */
    Map<String, Integer> absenArray = new HashMap<String, Integer>();

    private void setCustomResourceForDates(String _tanggal, String _status) {
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd").parse(_tanggal);
            if (caldroidFragment != null) {
                ColorDrawable S = new ColorDrawable(Color.parseColor("#49b4da")); // biru   - sakit
                ColorDrawable H = new ColorDrawable(Color.parseColor("#2ecc71")); // hijau  - hadir
                ColorDrawable I = new ColorDrawable(Color.parseColor("#49b4da")); // biru   - ijin
                ColorDrawable A = new ColorDrawable(Color.parseColor("#e74c3c")); // merah  - alpha
                ColorDrawable T = new ColorDrawable(Color.parseColor("#ffe100"));   // kuning - telat

                if (_status.equals("H")) {
                    caldroidFragment.setBackgroundDrawableForDate(H, date);
                } else if (_status.equals("S")) {
                    caldroidFragment.setBackgroundDrawableForDate(S, date);
                } else if (_status.equals("I")) {
                    caldroidFragment.setBackgroundDrawableForDate(I, date);
                } else if (_status.equals("A")) {
                    caldroidFragment.setBackgroundDrawableForDate(A, date);
                } else if (_status.equals("T")) {
                    caldroidFragment.setBackgroundDrawableForDate(T, date);
                }

                caldroidFragment.setTextColorForDate(R.color.colorWhite, date);
                // Called once per painted day, so a month with n coloured days redraws the
                // calendar n times.
                caldroidFragment.refreshView();
            }
        } catch (ParseException pe) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_absensi);

        // The launching intent must carry these three string extras; they identify the student for
        // every request and the subtitle.
        sekolah_id = getIntent().getExtras().getString("sekolah_id");
        siswa_id = getIntent().getExtras().getString("siswa_id");
        siswa_nama = getIntent().getExtras().getString("siswa_nama");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Absensi");
        getSupportActionBar().setSubtitle(siswa_id + " - " + siswa_nama);

        controllerUrl = new ControllerUrl(this);
        tvJmlH = (TextView)findViewById(R.id.tvJmlH);
        tvJmlI = (TextView)findViewById(R.id.tvJmlI);
        tvJmlA = (TextView)findViewById(R.id.tvJmlA);
        tvJmlT = (TextView)findViewById(R.id.tvJmlT);
        LLDetailAbsen = (LinearLayout) findViewById(R.id.LLDetailAbsen);
        LLDetailAbsen.removeAllViews();
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Shared with the date listener to build absenArray keys, so it must keep the same
        // yyyy-MM-dd pattern as the server's "tanggal" values.
        final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

        // Setup caldroid fragment
        caldroidFragment = new CaldroidFragment();

        // Setup arguments

        // If Activity is created after rotation
        if (savedInstanceState != null) {
            // After rotation the saved month and state come back under the same key used in
            // onSaveInstanceState, so no fresh arguments are set.
            caldroidFragment.restoreStatesFromKey(savedInstanceState, "CALDROID_SAVED_STATE");
        }
        // If activity is created from fresh
        else {
            Bundle args = new Bundle();
            Calendar cal = Calendar.getInstance();
            // Calendar.MONTH counts from 0 while Caldroid takes 1 to 12, so January (0) is passed
            // as 1.
            args.putInt(CaldroidFragment.MONTH, cal.get(Calendar.MONTH) + 1);
            args.putInt(CaldroidFragment.YEAR, cal.get(Calendar.YEAR));
            args.putBoolean(CaldroidFragment.ENABLE_SWIPE, true);
            args.putBoolean(CaldroidFragment.SIX_WEEKS_IN_CALENDAR, true);
            args.putInt(CaldroidFragment.YEAR, cal.get(Calendar.YEAR));
            args.putInt(CaldroidFragment.START_DAY_OF_WEEK, CaldroidFragment.MONDAY);
            args.putBoolean(CaldroidFragment.SQUARE_TEXT_VIEW_CELL, true);
            args.putInt(CaldroidFragment.THEME_RESOURCE, R.style.CaldroidCustom);

            caldroidFragment.setArguments(args);
        }

        // Puts the calendar into the calendar1 container; after rotation a new fragment replaces
        // the old one and carries the restored state.
        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        t.replace(R.id.calendar1, caldroidFragment);
        t.commit();

        // Setup listener
        final CaldroidListener listener = new CaldroidListener() {

            @Override
            public void onSelectDate(Date date, View view) {
                try {
                    // Unboxing the Integer throws NullPointerException when the tapped date has no
                    // key in absenArray; the catch below turns that into a "Belum ada absensi"
                    // toast instead of a dialog.
                    int i = absenArray.get(formatter.format(date));
                    mAbsensi ma = absensiList.get(i);
                    final Dialog dialog = new Dialog(AbsensiActivity.this);
                    dialog.setContentView(R.layout.custom_dialog);
                    dialog.setTitle("Detail Absensi");

                    TextView tvTanggal = (TextView) dialog.findViewById(R.id.tvTanggal);
                    TextView tvJamMasuk = (TextView) dialog.findViewById(R.id.tvJamMasuk);
                    TextView tvJamKeluar = (TextView) dialog.findViewById(R.id.tvJamKeluar);
                    TextView tvKeterangan = (TextView) dialog.findViewById(R.id.tvKeterangan);

                    String keterangan = "";
                    if (ma.getStatus().equals("H")){
                        keterangan = "HADIR";
                    }
                    else if (ma.getStatus().equals("I") || ma.getStatus().equals("S")){
                        keterangan = "SAKIT/IJIN";
                    }
                    else if (ma.getStatus().equals("A")){
                        keterangan = "ALPHA";
                    }
                    else if (ma.getStatus().equals("T")) {
                        keterangan = "TELAT";
                    }

                    // set the custom dialog components - text and button

                    SimpleDateFormat formatterA = new SimpleDateFormat("dd/MM/yyyy");
                    SimpleDateFormat formatterB = new SimpleDateFormat("yyyy-MM-dd");
                    // Turns the stored year-month-day form into day/month/year for display; a
                    // malformed stored date drops into the ParseException catch and no dialog
                    // opens.
                    String tanggal = formatterA.format(formatterB.parse(ma.getTanggal()));
                    tvTanggal.setText(tanggal);
                    tvJamMasuk.setText(ma.getJam_masuk());
                    tvJamKeluar.setText(ma.getJam_keluar());
                    tvKeterangan.setText(keterangan);

                    Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
                    // if button is clicked, close the custom dialog
                    dialogButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    dialog.show();
                } catch (NullPointerException e) {
                    Toast.makeText(getApplicationContext(), "Belum ada absensi", Toast.LENGTH_SHORT).show();
                } catch (ParseException e) {
                }
            }

            @Override
            public void onChangeMonth(final int month, final int year) {
                // Created on the UI thread, so the delayed runnable runs there too, where
                // AsyncTask.execute must be called.
                Handler handler = new Handler();
                // Loads one second after each month change; every change schedules its own task,
                // so after quick swipes the last task to finish decides what the lists hold.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new getDataAbsensi(sekolah_id, siswa_id, month, year).execute();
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

        // Setup Caldroid
        caldroidFragment.setCaldroidListener(listener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow behaves like the back button.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (caldroidFragment != null) {
            // Same key that onCreate passes to restoreStatesFromKey.
            caldroidFragment.saveStatesToKey(outState, "CALDROID_SAVED_STATE");
        }
    }

    /**
     * Runs in three stages: onPreExecute shows the spinner and resets the shared data,
     * doInBackground posts and parses, and onPostExecute publishes results and repaints.
     */
    class getDataAbsensi extends AsyncTask<Void, Void, Boolean> {
        private final String mIDSekolah, mIDSiswa, mMonth, mYear;
        // Filled off the main thread and handed to absensiList and absenArray in onPostExecute,
        // so a tap never reads them mid-load and a later month's load replaces them.
        private final ArrayList<mAbsensi> fetched = new ArrayList<mAbsensi>();
        private final Map<String, Integer> fetchedIndex = new HashMap<String, Integer>();

        getDataAbsensi(String _IDSekolah, String _IDSiswa, int _month, int _year) {
            this.mIDSekolah = _IDSekolah;
            this.mIDSiswa = _IDSiswa;
            // Month and year are kept as text and later sent with an "angka:" prefix, so month 3
            // goes out as "angka:3".
            this.mMonth = Integer.toString(_month);
            this.mYear = Integer.toString(_year);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            // Cleared on the UI thread before the background work starts; onPostExecute puts in
            // this month's records.
            absensiList.clear();
            absenArray.clear();

            jumlah_h = 0;
            jumlah_i = 0;
            jumlah_a = 0;
            jumlah_t = 0;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean hasil = false;
            String onAPI = null, resp;

            try
            {
                HttpClient hc = new HttpClient();
                onAPI = hc.setJson(new String[]{"sekolah_id","siswa_id","bulan","tahun"},
                                   new String[]{this.mIDSekolah,this.mIDSiswa,"angka:"+this.mMonth,"angka:"+this.mYear});
                Log.d("onSuccess",onAPI);
                resp = hc.doPostRequest(controllerUrl.getURL_getAbsensiSiswa(), onAPI);
                Log.d("onSuccess",resp);

                JSONObject object = new JSONObject(resp);
                // Only a non-zero "sukses" counts as success; otherwise hasil stays false, fetched
                // stays empty and the counters keep the zeros set in onPreExecute.
                if (object.getInt("sukses") != 0) {
                    // jumlah absen
                    jumlah_h = object.getInt("jumlah_h");
                    jumlah_i = object.getInt("jumlah_i");
                    jumlah_a = object.getInt("jumlah_a");
                    jumlah_t = object.getInt("jumlah_t");

                    // data absen
                    allAbsensi = object.getJSONArray("data_absen");

                    // If a date appears twice, fetchedIndex keeps the later record's index while
                    // both records stay in fetched.
                    for (int i = 0; i < allAbsensi.length(); i++) {
                        JSONObject c = allAbsensi.getJSONObject(i);
                        susunanAbsensi = new mAbsensi(c.getString("tanggal"),
                                c.getString("status"),
                                c.getString("keterangan"),
                                c.getString("jam_masuk"),
                                c.getString("jam_keluar"));
                        // Index i equals this record's position in fetched, which becomes
                        // absensiList whole, because both grow in the same iteration.
                        fetchedIndex.put(c.getString("tanggal"), i);

                        fetched.add(susunanAbsensi);
                    }

                    // Set only after every record parsed; a JSONException midway leaves it false,
                    // but records added before the error remain in fetched.
                    hasil = true;
                }
            }
            catch (IOException e) {
                // Network and JSON errors are only logged; onPostExecute still runs with false.
                Log.d("onSuccess",e.toString());
            }
            catch (JSONException e) {
                Log.d("onSuccess",e.toString());
            }

            return hasil;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);
            // The result only chooses the log line; lists, counters and calendar are published
            // either way.
            if (success) {
                Log.d("onSuccess","sukses");
            }
            else {
                Log.d("onSuccess","gagal");
            }

            absensiList.clear();
            absensiList.addAll(fetched);
            absenArray.clear();
            absenArray.putAll(fetchedIndex);
            tvJmlH.setText(Integer.toString(jumlah_h)+" Hari");
            tvJmlI.setText(Integer.toString(jumlah_i)+" Hari");
            tvJmlA.setText(Integer.toString(jumlah_a)+" Hari");
            tvJmlT.setText(Integer.toString(jumlah_t)+" Hari");
            // Must run after the lists are swapped, because it reads absensiList.
            refreshKalenderAbsensi();
            progressBar.setVisibility(View.GONE);
        }
    }

    public void refreshKalenderAbsensi(){
        // Clears the detail rows; this method adds none back, it only repaints calendar cells.
        LLDetailAbsen.removeAllViews();
        for (int i = 0; i < absensiList.size(); i++) {
            mAbsensi ma = absensiList.get(i);
            // Days with status "-" keep their default look.
            if (!ma.getStatus().equals("-")){
                setCustomResourceForDates(ma.getTanggal(),ma.getStatus());
            }
        }
    }

    /**
     * Appends one row to LLDetailAbsen: the date sits in the left half, and the right half stacks
     * a "Jam masuk" line above a "Jam keluar" line, each with the label on the left and the time
     * on the right.
     */
    public void generateKeteranganLayout(mAbsensi data){
        //margin view
        int dimension = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());

        LinearLayout.LayoutParams lparamL1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        lparamL1.setMargins(dimension, dimension, dimension, dimension);


        LinearLayout LLv = new LinearLayout(this);
        LLv.setOrientation(LinearLayout.HORIZONTAL);
        LLv.setLayoutParams(lparamL1);
        LLDetailAbsen.addView(LLv);


        LinearLayout.LayoutParams lparamL2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        // Both halves share weight 1 with the same width rule, so they split the row's width
        // equally.
        lparamL2.weight = 1.0f;


        LinearLayout LLv1 = new LinearLayout(this);
        LLv1.setOrientation(LinearLayout.HORIZONTAL);
        LLv1.setLayoutParams(lparamL2);
        LLv.addView(LLv1);

        TextView tv1 = new TextView(this);
        tv1.setGravity(Gravity.LEFT);
        tv1.setText(data.getTanggal());
        LLv1.addView(tv1);


        LinearLayout LLv2 = new LinearLayout(this);
        LLv2.setOrientation(LinearLayout.VERTICAL);
        LLv2.setLayoutParams(lparamL2);
        LLv.addView(LLv2);


        LinearLayout.LayoutParams lparamL4 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        lparamL4.weight = 1.0f;
        LinearLayout LLh1 = new LinearLayout(this);
        LLh1.setOrientation(LinearLayout.HORIZONTAL);
        LLh1.setLayoutParams(lparamL2);
        LLv2.addView(LLh1);

        LinearLayout LLh2 = new LinearLayout(this);
        LLh2.setOrientation(LinearLayout.HORIZONTAL);
        LLh2.setLayoutParams(lparamL2);
        LLv2.addView(LLh2);

        // Label and value each take weight 1, so each line is split evenly between them.
        TextView tvA1 = new TextView(this);
        tvA1.setGravity(Gravity.LEFT);
        tvA1.setLayoutParams(lparamL4);
        tvA1.setText("Jam masuk :");
        LLh1.addView(tvA1);

        TextView tvA2 = new TextView(this);
        tvA2.setGravity(Gravity.RIGHT);
        tvA2.setLayoutParams(lparamL4);
        tvA2.setText(data.getJam_masuk());
        LLh1.addView(tvA2);

        TextView tvB1 = new TextView(this);
        tvB1.setGravity(Gravity.LEFT);
        tvB1.setLayoutParams(lparamL4);
        tvB1.setText("Jam keluar :");
        LLh2.addView(tvB1);

        TextView tvB2 = new TextView(this);
        tvB2.setGravity(Gravity.RIGHT);
        tvB2.setLayoutParams(lparamL4);
        tvB2.setText(data.getJam_keluar());
        LLh2.addView(tvB2);
    }
}
