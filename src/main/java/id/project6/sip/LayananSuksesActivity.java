/*
 * Completes a purchase of a service period after payment. It reads the order from intent extras,
 * derives a price from the month count, and then chains two background tasks. The first posts the
 * order to a payment gateway. Only when the gateway's JSON reports a true "status" does it start
 * the second, which posts the service update to the school server. The second task's "sukses"
 * value picks the result label and swaps the loading layout for the result layout, while a gateway
 * failure only shows a toast. Both tasks are inner classes that read the activity's controllerUrl
 * and views.
 */
package id.project6.sip;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import id.project6.sip.http.ControllerUrl;
import id.project6.sip.http.HttpClient;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class LayananSuksesActivity extends AppCompatActivity{

    /**
     * Built in onCreate with this activity as context; updateLayanan reads the update endpoint
     * from it on the background thread.
     */
    ControllerUrl controllerUrl;

    Button btn_ok;

    /**
     * harga is assigned only in onCreate, from item_layanan; the other strings come straight from
     * intent extras.
     */
    String sekolah_id,siswa_id,item_layanan,harga,order_id,hpProfile;
    TextView layananlabel;
    ProgressBar pgsBar;
    LinearLayout llSukses,llLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_layanan_sukses);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        pgsBar = (ProgressBar) findViewById(R.id.pgsBar);
        llSukses = (LinearLayout)findViewById(R.id.llSukses);
        llLoading = (LinearLayout)findViewById(R.id.llLoading);
        layananlabel = (TextView)findViewById(R.id.layananlabel);
        btn_ok = (Button)findViewById(R.id.btn_ok);

        controllerUrl = new ControllerUrl(LayananSuksesActivity.this);
        // The intent must carry extras, and item_layanan must be present because equals is called
        // on it below; order_id and no_hp are used only by the gateway request.
        sekolah_id = this.getIntent().getExtras().getString("sekolah_id");
        siswa_id = this.getIntent().getExtras().getString("siswa_id");
        item_layanan = this.getIntent().getExtras().getString("item_layanan");
        order_id = this.getIntent().getExtras().getString("order_id");
        hpProfile = this.getIntent().getExtras().getString("no_hp");
        // Price by number of months of service
        if (item_layanan.equals("1")) {
            harga = "15000";
        }else if (item_layanan.equals("3")) {
            harga = "40000";
        }else if (item_layanan.equals("6")) {
            harga = "70000";
        }else if (item_layanan.equals("12")) {
            harga = "125000";
        }else {
            // Any month count not listed falls back to the one-month price, so "3" gives "40000"
            // but "2" gives "15000".
            harga = "15000";
        }

        // Only the gateway task starts here; updateLayanan is started from its onPostExecute, so
        // the service is updated only after the payment call succeeds.
        new LayananSuksesActivity.updateGooglePayPGYose(sekolah_id,siswa_id,item_layanan,order_id,hpProfile,harga).execute((Void) null);

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only closes the screen; no running task is cancelled here.
                finish();
            }
        });
    }

    /**
     * Posts the purchased month count and price for the student and school, and its Boolean result
     * tells whether the server's "sukses" value was nonzero.
     */
    class updateLayanan extends AsyncTask<Void, Void, Boolean> {
        private final String mSekolahID;
        private final String mSiswaID;
        private final String mLayanan;
        private final String mHarga;


        updateLayanan(String SekID, String SisID,String Layanan,String Harga) {
            mSekolahID = SekID;
            mSiswaID = SisID;
            mLayanan = Layanan;
            mHarga = Harga;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean berhasil = false;

            try {
                HttpClient httpClient = new HttpClient();

                String[] key = {"siswa_id","sekolah_id","jml_bulan_lanyanan","jenis","nominal"};
                // "jenis" is sent as a fixed "6"; the other values arrive from the gateway task
                // and are listed in the same order as the keys.
                String[] value = {mSiswaID, mSekolahID, mLayanan, "6", mHarga};

                String json = httpClient.setJson(key, value);
                String respone = httpClient.doPostRequest(controllerUrl.getURL_updateLayanan(), json);

                Log.d("onSuccess", respone);

                JSONObject jObj = new JSONObject(respone);
                int sukses = jObj.getInt("sukses");

                Log.d("onSuccess", Integer.toString(sukses));


                // Any nonzero integer counts as success, for example 1 or -1; a missing or
                // non-integer "sukses" throws JSONException and leaves berhasil false.
                if (sukses != 0) {
                    berhasil = true;
                }
            } catch (IOException e) {
                Log.d("IOException", e.toString());
            } catch (JSONException e) {
                Log.d("JSONException", e.toString());
            }

            return berhasil;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);

            if (success) {

                Log.d("onSuccess", "sukses");

                // Both outcomes reveal the result layout and hide the loading one; only the label
                // text tells success from failure.
                llSukses.setVisibility(View.VISIBLE);
                llLoading.setVisibility(View.GONE);
                layananlabel.setText("Pembelian layanan berhasil");
            } else {

                Log.d("onSuccess", "gagal");
                llSukses.setVisibility(View.VISIBLE);
                llLoading.setVisibility(View.GONE);
                layananlabel.setText("Pembelian layanan Gagal");

            }
        }
    }

    /**
     * Sends the student id as "nis", the phone, the order id as "invoice" and the price as
     * "amount" to the gateway, and carries the school id and month count along so the follow-up
     * update can use them.
     */
    class updateGooglePayPGYose extends AsyncTask<Void, Void, Boolean> {
        private final String mSekolahID;
        private final String mSiswaID;
        private final String mLayanan;
        private final String mOrderID;
        private final String mHP;
        private final String mHarga;


        updateGooglePayPGYose(String SekID, String SisID,String Layanan,String OrderId,String PHone,String Harga) {
            mSekolahID = SekID;
            mSiswaID = SisID;
            mLayanan = Layanan;
            mOrderID = OrderId;
            mHP = PHone;
            mHarga = Harga;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean berhasil = false;

            try {
                HttpClient httpClient = new HttpClient();

                String[] key = {"nis","hp","invoice","amount"};
                String[] value = {mSiswaID,mHP,mOrderID,mHarga};

                String json = httpClient.setJson(key, value);
                String respone = httpClient.GooglePayGateway("https://203.0.113.1:8080/googlepay/api/gpay/pay", json);

                Log.d("onSuccess", respone);

                JSONObject jObj = new JSONObject(respone);
                // getBoolean throws JSONException when "status" is missing or not a boolean, which
                // ends in false just like a network IOException.
                boolean sukses = jObj.getBoolean("status");


                if (sukses) {
                    berhasil = true;
                }
            } catch (IOException e) {
                Log.d("IOException", e.toString());
            } catch (JSONException e) {
                Log.d("JSONException", e.toString());
            }

            return berhasil;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);

            if (success) {

                // The order id and phone are not passed on, since the update uses only school,
                // student, months and price.
                new LayananSuksesActivity.updateLayanan(mSekolahID,mSiswaID,mLayanan,mHarga).execute((Void) null);
            } else {

                // On this path no layout visibility changes and the service update is never sent.
                Toast.makeText(LayananSuksesActivity.this,"Pembelian gagal silahkan menghubungi administrator",Toast.LENGTH_SHORT).show();

            }
        }
    }
}
