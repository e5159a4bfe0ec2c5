/*
 * One page of a weekly timetable. newInstance stores a page number and school and student IDs as
 * arguments; onCreateView reads them, maps the number to an Indonesian day name and starts
 * getDataJadwal. The task POSTs the IDs and day to the schedule URL, keeps only entries whose
 * "hari" equals that day, and fills jadwalList. onPostExecute then rebuilds llJadwal with one row
 * per lesson. The list and layout are cleared before each request, so if the request fails before
 * any entry is parsed the page stays empty.
 */
package id.project6.sip.custom;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import id.project6.sip.R;
import id.project6.sip.http.ControllerUrl;
import id.project6.sip.http.HttpClient;
import id.project6.sip.model.mJadwal;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentJadwalPelajaran extends Fragment {

    /**
     * Created in onCreateView and read by the background task to get the schedule URL.
     */
    ControllerUrl controllerUrl;
    /**
     * Page index, 0 to 5, turned into a day name by getNamaHari.
     */
    private int mNum;
    /**
     * Values go into the fragment's arguments rather than fields, so they are still available when
     * the system recreates the fragment.
     */
    public static FragmentJadwalPelajaran newInstance(int num, String sekolah_id, String siswa_id) {
        Bundle bundle = new Bundle();
        bundle.putInt("num", num); bundle.putString("sekolah_id", sekolah_id); bundle.putString("siswa_id", siswa_id);
        FragmentJadwalPelajaran tabFrag = new FragmentJadwalPelajaran();
        tabFrag.setArguments(bundle);
        return tabFrag;
    }
    private String sekolah_id, siswa_id;
    mJadwal susunanJadwal;
    JSONArray allJadwal = null;
    /**
     * One list per page, so one day's request never fills another day's page.
     */
    private ArrayList<mJadwal> jadwalList = new ArrayList<>();
    /**
     * A null bundle leaves the IDs null and mNum at 0, which maps to Senin.
     */
    private void readBundle(Bundle bundle) {
        if (bundle != null) {
            mNum = bundle.getInt("num");
            sekolah_id = bundle.getString("sekolah_id");
            siswa_id = bundle.getString("siswa_id");
        }
    }
    LinearLayout llJadwal;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_jadwal_pelajaran, container, false);
        readBundle(this.getArguments());
        controllerUrl = new ControllerUrl(getActivity());

        llJadwal = (LinearLayout) v.findViewById(R.id.llJadwal);
        // Cleared so a recreated view does not keep rows from an earlier load.
        jadwalList.clear();
        llJadwal.removeAllViews();
        String namaHari = getNamaHari(mNum);
        // The request runs asynchronously; the view is returned empty and filled when the task
        // finishes.
        new getDataJadwal(sekolah_id, siswa_id, namaHari).execute();
        return v;

    }

    /**
     * Rebuilds the layout from scratch each time, so calling it again never duplicates rows. An
     * entry that throws a NullPointerException while building is skipped and the rest are still
     * drawn.
     */
    public void loopJadwalView(){
        llJadwal.removeAllViews();
        for (int index = 0; index < jadwalList.size(); index++) {
            mJadwal t = jadwalList.get(index);
            try {
                generateView(t);
            } catch (NullPointerException e){

            }
        }
    }

    /**
     * Each lesson becomes a white horizontal row with 26px padding and a 4px top margin: the time
     * on the left, subject and teacher stacked on the right.
     */
    public void generateView(mJadwal jadwal){
        LinearLayout llPelajaran = new LinearLayout(getActivity());
        LinearLayout.LayoutParams jadwalLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        jadwalLayoutParams.setMargins(0, 4, 0, 0);
        llPelajaran.setPadding(26,26,26,26);
        llPelajaran.setBackgroundColor(Color.parseColor("#ffffff"));
        llPelajaran.setOrientation(LinearLayout.HORIZONTAL);
        llPelajaran.setLayoutParams(jadwalLayoutParams);
        llJadwal.addView(llPelajaran);

        LinearLayout llJam = new LinearLayout(getActivity());
        // Both columns use MATCH_PARENT width and weights 25 and 5. LinearLayout splits the
        // overflow by weight, so the larger weight gives the narrower column: about one sixth of
        // the row for the time.
        llJam.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 25));
        llPelajaran.addView(llJam);

        LinearLayout llDetail = new LinearLayout(getActivity());
        LinearLayout.LayoutParams llLPDetail = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 5);
        llDetail.setOrientation(LinearLayout.VERTICAL);
        llDetail.setLayoutParams(llLPDetail);
        llPelajaran.addView(llDetail);

        TextView tvJam = new TextView(getActivity());
        tvJam.setText(jadwal.getJam());
        tvJam.setTypeface(null, Typeface.BOLD);
        llJam.addView(tvJam);

        TextView tvNamaMapel = new TextView(getActivity());
        tvNamaMapel.setText(jadwal.getPelajaran());
        tvNamaMapel.setTypeface(null, Typeface.BOLD);
        llDetail.addView(tvNamaMapel);

        TextView tvNamaGuru = new TextView(getActivity());
        tvNamaGuru.setText(jadwal.getGuru());
        tvNamaGuru.setTypeface(null, Typeface.BOLD);
        llDetail.addView(tvNamaGuru);
    }

    /**
     * Maps 0 to Senin through 5 to Sabtu; any other value gives an empty string, so the filter
     * keeps only entries whose hari is empty.
     */
    public String getNamaHari(int position){
        String namaHari = "";
        if (position == 0) {
            namaHari = "Senin";
        } else if (position == 1) {
            namaHari = "Selasa";
        } else if (position == 2) {
            namaHari = "Rabu";
        } else if (position == 3) {
            namaHari = "Kamis";
        } else if (position == 4) {
            namaHari = "Jum'at";
        } else if (position == 5) {
            namaHari = "Sabtu";
        }
        return namaHari;
    }

    /**
     * Fetches the schedule for one day; the list is filled on the background thread and drawn in
     * onPostExecute.
     */
    class getDataJadwal extends AsyncTask<Void, Void, Boolean> {

        private final String mIDSekolah;
        private final String mIDSiswa;
        private final String mNamaHari;

        getDataJadwal(String idSekolah, String idSiswa, String namaHari) {
            mIDSekolah = idSekolah; mIDSiswa = idSiswa; mNamaHari = namaHari;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            boolean sukses = false;
            try {
                // Parallel arrays: each key is paired with the value at the same index in the JSON
                // body.
                String[] headers = {"sekolah_id", "siswa_id", "hari"};
                String[] entitas = {mIDSekolah, mIDSiswa, mNamaHari};
                HttpClient httpClient = new HttpClient();
                String json = httpClient.setJson(headers, entitas);
                Log.d("onSuccess", json);
                String responseBody = httpClient.doPostRequest(controllerUrl.getURL_getJadwalSiswa(), json);
                // contoh format response (tidak dipakai)
                String contohResponse = "{\"sukses\":1, \"pesan\":\"isi pesan "+ mNamaHari +" \", \"semester\":\"Ganjil\", \"tahun_ajar\":\"2017/2018\", \"data_jadwal\":[" +
                        "{" +
                        "         \"hari\":\"Senin\"," +
                        "         \"jam\":\"09:00 s/d 10:30\"," +
                        "         \"pelajaran\":\"Matematika\"," +
                        "         \"guru\":\"Nama Guru\"" +
                        "     }," +
                        "{" +
                        "         \"hari\":\"Rabu\"," +
                        "         \"jam\":\"07:00 s/d 08:45\"," +
                        "         \"pelajaran\":\"Bahasa Indonesia\"," +
                        "         \"guru\":\"Nama Guru\"" +
                        "     }," +
                        "{" +
                        "         \"hari\":\"Selasa\"," +
                        "         \"jam\":\"07:00 s/d 08:45\"," +
                        "         \"pelajaran\":\"Bahasa Indonesia\"," +
                        "         \"guru\":\"Nama Guru\"" +
                        "     }" +
                        "] }";
                Log.d("onSuccess", responseBody);
                JSONObject object = new JSONObject(responseBody);
                int sukses_int = object.getInt("sukses");
                Log.d("onSuccess", Integer.toString(sukses_int));
                if (sukses_int != 0) {
                    // Read only when "sukses" is nonzero; each element is expected to have hari,
                    // jam, pelajaran and guru strings.
                    allJadwal = object.getJSONArray("data_jadwal");
                    // Cleared again right before filling. For example, if the reply holds Senin,
                    // Rabu and Selasa entries and this page is Rabu, the list ends with one entry.
                    jadwalList.clear();
                    for (int index = 0; index < allJadwal.length(); index++) {
                        JSONObject explrObject = allJadwal.getJSONObject(index);
                        // Exact, case-sensitive string match, so the server must spell the day
                        // exactly as getNamaHari does, including "Jum'at".
                        if (explrObject.getString("hari").equals(mNamaHari)) {
                            susunanJadwal = new mJadwal(explrObject.getString("hari"),
                                    explrObject.getString("jam"),
                                    explrObject.getString("pelajaran"),
                                    explrObject.getString("guru")
                            );
                            jadwalList.add(susunanJadwal);
                        }
                    }
                    sukses = true;
                }

            } catch (IOException e) {
                // Network and parse failures are only logged and leave sukses false; entries added
                // before a parse error stay in the list.
                Log.d("onSuccess", "IOException");
            } catch (JSONException e) {
                Log.d("onSuccess", "JSONException");
            }
            return sukses;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);
            if (success) {
                Log.d("onSuccess", "sukses");
            } else {
                Log.d("onSuccess", "gagal");

            }
            // Called on success and failure alike, so the page always shows whatever the list
            // holds, even if that is nothing.
            loopJadwalView();
        }
    }

}
