/*
 * Shows a student's bills as cards built in code, without an adapter. onCreate empties the
 * llDataTagihan container and the static tagihanArray, sets the title and an "id - name" subtitle,
 * and starts one getTagihan task. Bills are therefore loaded once per creation, not on resume. The
 * task posts the school and student ids and parses data_tagihan into six-field mTagihan records in
 * the background. In onPostExecute it copies those records into the shared array and adds one
 * CardView per bill, using generateView for each label and value pair. When the load fails, a
 * single centred not-found message is added instead.
 */
package id.project6.sip.informasi;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import id.project6.sip.R;
import id.project6.sip.http.ControllerUrl;
import id.project6.sip.http.HttpClient;
import id.project6.sip.model.mTagihan;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagihanActivity extends AppCompatActivity {
    String sekolah_id, siswa_id,siswa_nama;
    mTagihan susunanTagihan;
    JSONArray allTagihan = null;
    ControllerUrl controllerUrl;
    LinearLayout llDataTagihan;
    /**
     * Static, so the array is shared by every instance of this screen. Both onCreate and
     * onPostExecute clear it before use, so it holds only the latest load.
     */
    private static ArrayList<mTagihan> tagihanArray = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tagihan);
        llDataTagihan = (LinearLayout) findViewById(R.id.llDataTagihan);
        controllerUrl = new ControllerUrl(this);

        // Both the container and the shared array are reset before the task starts. The task puts
        // in its bills when it finishes.
        llDataTagihan .removeAllViews();
        tagihanArray.clear();
        sekolah_id= getIntent().getExtras().getString("sekolah_id");
        siswa_id= getIntent().getExtras().getString("siswa_id");
        siswa_nama= getIntent().getExtras().getString("siswa_nama");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Tagihan");
        getSupportActionBar().setSubtitle(siswa_id + " - " + siswa_nama);

        // This is the only load on this screen; returning to it from another screen does not
        // refetch.
        new getTagihan(sekolah_id,siswa_id).execute();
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
     * Appends two TextViews to the given card body: a grey label, then the value in bold. The
     * value's 16-unit margins are raw pixels, so on a density-2 screen they are half as wide as
     * the dp-based padding of the failure message.
     */
    public void generateView(LinearLayout llTagihan, String judul, String isi){
        TextView textView = new TextView(this);
        textView.setText(judul);
        textView.setTextColor(Color.parseColor("#a7a7a7"));
        llTagihan.addView(textView);

        TextView textView2 = new TextView(this);
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams2.setMargins(16, 16, 16, 16);
        // Only the value view gets layout params; the label uses the parent's defaults.
        textView2.setLayoutParams(layoutParams2);
        textView2.setText(isi);
        textView2.setTypeface(null, Typeface.BOLD);
        llTagihan.addView(textView2);

    }

    class getTagihan extends AsyncTask<Void, Void, Boolean> {

        private final String mSekolahID;
        private final String mSiswaID;
        // Filled off the main thread and handed to tagihanArray in onPostExecute, so a task left
        // running by an earlier screen replaces the bills instead of adding them twice.
        private final ArrayList<mTagihan> fetched = new ArrayList<>();
        getTagihan(String sekolah_id, String siswa_id) {
            mSekolahID = sekolah_id;
            mSiswaID = siswa_id;
        }

        @Override
        protected void onPreExecute() {
            // There is no loading indicator; the container stays blank until onPostExecute adds
            // cards or the message.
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
                cekStr = httpClient.doPostRequest(controllerUrl.getURL_getTagihan(),json);
                Log.d("onSuccess", cekStr);
                JSONObject jObj = new JSONObject(cekStr);
                success = jObj.getInt("sukses");
                Log.d("onSuccess", Integer.toString(success));
                // Only a nonzero sukses reads data_tagihan. With 0 the task returns false, and the
                // not-found message is shown.
                if (success != 0) {
                    allTagihan = jObj.getJSONArray("data_tagihan");
                    // All six keys are required on each element. A missing one throws, which keeps
                    // the bills parsed so far in fetched but makes the task report failure.
                    for (int i = 0; i < allTagihan.length(); i++) {
                        JSONObject object = allTagihan.getJSONObject(i);
                        String bulan = object.getString("tagihan_bulan");
                        String tahun = object.getString("tahun_ajar_tahun");
                        String jenis = object.getString("jenis_tagihan_nama");
                        String tanggal = object.getString("tagihan_tanggal");
                        String nominal = object.getString("tagihan_nominal");
                        String jatuh_tempo =  object.getString("tagihan_jatuh_tempo");
                        susunanTagihan = new mTagihan(bulan, tahun, jenis, tanggal, nominal, jatuh_tempo);
                        fetched.add(susunanTagihan);
                    }
                    hasil = true;
                }
            } catch (IOException e) {
                Log.d("onSuccess", "IOException gagal");
            } catch (JSONException e) {
                Log.d("onSuccess", "JSONException gagal");
            }

            return hasil;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);
            // The array is replaced, not appended to, so a task that finishes late cannot double
            // the bills.
            tagihanArray.clear();
            tagihanArray.addAll(fetched);
            // Success with an empty data_tagihan array draws no cards and no message, leaving the
            // container empty.
            if(success){
                Log.d("onSuccess", "onPostExecute sukses");
                for (int i= 0; i<tagihanArray.size(); i++){
                    mTagihan tagihan = tagihanArray.get(i);

                    // Each bill gets its own CardView with 16-pixel margins. Inside it is a
                    // vertical LinearLayout with 16-pixel margins and padding that holds the rows.
                    CardView cardView = new CardView(TagihanActivity.this);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(16, 16, 16, 16);
                    cardView.setLayoutParams(layoutParams);

                    LinearLayout llTagihan = new LinearLayout(TagihanActivity.this);
                    LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams1.setMargins(16, 16, 16, 16);
                    llTagihan.setPadding(16, 16, 16, 16);
                    llTagihan.setLayoutParams(layoutParams1);
                    llTagihan.setOrientation(LinearLayout.VERTICAL);

                    // The four plain text fields come first, in a fixed order; the two dates
                    // follow only if both parse.
                    generateView(llTagihan, "Jenis Tagihan :",tagihan.getJenis_tagihan_nama());
                    generateView(llTagihan, "Bulan :",tagihan.getTagihan_bulan());
                    generateView(llTagihan, "Tahun Ajaran :",tagihan.getTahun_ajar_tahun());
                    generateView(llTagihan, "Nominal :",tagihan.getTagihan_nominal());
                    // Both dates go from the server's yyyy-MM-dd form to dd/MM/yyyy. One try block
                    // covers them: if the bill date fails to parse, neither date row appears, and
                    // if only the due date fails, the bill date row stays.
                    try {
                        SimpleDateFormat newFormat = new SimpleDateFormat("dd/MM/yyyy");
                        String input = tagihan.getTagihan_tanggal();
                        SimpleDateFormat oldFormat = new SimpleDateFormat("yyyy-MM-dd");
                        Date oldDate = oldFormat.parse(input);
                        String formattedDate = newFormat.format(oldDate);
                        generateView(llTagihan, "Tanggal Tagihan :",formattedDate);

                        SimpleDateFormat newFormat2 = new SimpleDateFormat("dd/MM/yyyy");
                        String input2 = tagihan.getTagihan_jatuh_tempo();
                        SimpleDateFormat oldFormat2 = new SimpleDateFormat("yyyy-MM-dd");
                        Date oldDate2 = oldFormat2.parse(input2);
                        String formattedDate2 = newFormat2.format(oldDate2);
                        generateView(llTagihan, "Tanggal Jatuh Tempo :",formattedDate2);
                    } catch (ParseException ignored) {
                    }
                    // The card is attached only after its rows are filled, so a parse failure
                    // still leaves a card with the four text rows.
                    cardView.addView(llTagihan);
                    llDataTagihan.addView(cardView);
                }
            }else {
                // 16 dp converted to pixels for the current screen, for example 32 px at density
                // 2.0. This is used as the message margin on every side.
                int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.weight = 1.0f;
                layoutParams.setMargins(padding, padding, padding, padding);
                TextView textView = new TextView(TagihanActivity.this);
                textView.setGravity(Gravity.CENTER_HORIZONTAL);
                textView.setLayoutParams(layoutParams);
                // Added once per failed load. Because onCreate empties the container first, a new
                // screen never shows more than one such message.
                textView.setText("Tagihan Tidak ditemukan");
                llDataTagihan.addView(textView);
                Log.d("onSuccess", "onPostExecute gagal");
            }
        }
    }

}
