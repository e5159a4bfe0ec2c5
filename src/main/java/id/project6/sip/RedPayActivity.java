/*
 * Creates a payment order on a RedPay server for one student and school, then shows the returned
 * payment page in an embedded WebView. onCreate reads the order details from the intent extras.
 * After a restart, it reloads a page URL saved by onSaveInstanceState. onResume starts
 * redpayProses at most once per screen instance, guarded by ordered. The task posts the order and
 * stores the page URL in dataURL, then loads it, or it closes the screen with a toast when the
 * order fails.
 */
package id.project6.sip;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import id.project6.sip.http.HttpClient;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RedPayActivity extends AppCompatActivity {

    private ProgressBar progressBar2;
    private WebView view;
    private String dataURL;
    private boolean ordered;
    private String sekolah_id,siswa_id,harga,keterangan,no_hp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_red_pay);

        //enabling the up button in the action bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The starting intent must carry extras, because getExtras() is dereferenced directly.
        sekolah_id = getIntent().getExtras().getString("sekolah_id");
        siswa_id = getIntent().getExtras().getString("siswa_id");
        harga = getIntent().getExtras().getString("harga");
        no_hp = getIntent().getExtras().getString("no_hp");
        keterangan = getIntent().getExtras().getString("keterangan");

        view = (WebView) findViewById(R.id.webView);
        // JavaScript is enabled so the payment page's scripts can run, and MyBrowser keeps
        // followed links inside this view.
        view.getSettings().setJavaScriptEnabled(true);
        view.setWebViewClient(new MyBrowser());
        progressBar2 = (ProgressBar) findViewById(R.id.progressBar2);

        // A turned screen shows the page of the order it already made.
        if (savedInstanceState != null && savedInstanceState.getString("dataURL") != null) {
            // If the screen was recreated before the order returned, dataURL was saved as null, so
            // ordered stays false and onResume sends a new order.
            dataURL = savedInstanceState.getString("dataURL");
            ordered = true;
            view.loadUrl(dataURL);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // One order per screen: coming back to it keeps the page that is open or loading.
        if (!ordered) {
            ordered = true;
            new redpayProses( sekolah_id,siswa_id,harga,keterangan,no_hp ).execute();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // dataURL is null until an order succeeds, and only a non-null value makes onCreate skip a
        // new order.
        outState.putString("dataURL", dataURL);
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

    class redpayProses extends AsyncTask<Void, Void, Boolean>{

        private final String mSekolahID;
        private final String mSiswaID;
        private final String mHarga;
        private final String mKeterangan;
        private final String mHp;

        redpayProses(String sekolah_id,String siswa_id,String harga,String keterangan,String mhp){
            mSekolahID = sekolah_id;
            mSiswaID = siswa_id;
            mHarga = harga;
            mKeterangan = keterangan;
            mHp = mhp;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar2.setVisibility(View.VISIBLE);
            Log.d("onSuccess","proses 0");
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Log.d("onSuccess","proses 1");
            boolean berhasil = false;
            try {
                Log.d("onSuccess","proses 2");
                HttpClient http = new HttpClient();
                // The order's user_id joins the student and school ids, so siswa_id "12" and
                // sekolah_id "3" give "12-3". The description also serves as item_name, and the
                // currency is fixed to IDR.
                String t_no = mSiswaID + "-" + mSekolahID;

                String[] key = {"user_id", "transaction_description", "amount", "currency", "item_name", "testing", "user_mdn" };
                String[] value = {t_no, mKeterangan, mHarga,"IDR", mKeterangan, "1", mHp  };

                String json = http.setJson( key, value );
                String response = http.redPayPostRequest( "https://203.0.113.10:8080/redpay/api/redpay/order", json );

                Log.d("onSuccess",response);

                JSONObject jo = new JSONObject(response);
                // Only the first element of data is read, and its message field is taken as the
                // page URL. A missing status, an empty data array or a missing message throws
                // JSONException, and the task returns false.
                boolean status = jo.getBoolean("status");
                if(status){
                    JSONArray jArray = jo.getJSONArray("data");
                    JSONObject paramObject = jArray.getJSONObject(0);
                    dataURL = paramObject.getString("message");
                    berhasil = true;
                }else{
                    berhasil = false;
                }

            } catch (IOException e) {
                Log.d("IOException",e.toString());
                return  false;
            } catch (JSONException e){
                Log.d("JSONException",e.toString());
                return  false;
            }

            return berhasil;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Runs on the main thread, so loading the page or finishing the activity is allowed
            // here. Every failure, including network errors, shows the same toast and ends the
            // screen.
            super.onPostExecute(success);
            Log.d("onSuccess","proses 3");
            progressBar2.setVisibility(View.GONE);
            if (success) {
                view.loadUrl(dataURL);
            } else {
                Toast.makeText(RedPayActivity.this, "Pesanan pembayaran sudah kadaluarsa.", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    /**
     * Returning true after loading the URL itself keeps every navigation inside this WebView
     * instead of passing it to another app.
     */
    private class MyBrowser extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }

}
