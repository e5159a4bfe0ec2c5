/*
 * Creates a payment order for a service package each time the screen resumes, then shows its
 * details and lets the user copy the transfer amount or account numbers, or cancel the order.
 * onCreate reads the order inputs from the intent extras, the signed-in user's email and the
 * messaging token, and wires the click handlers. onResume starts transferProses, which posts these
 * values to the create endpoint, parses the returned order_detail into an mOrderLayanan and fills
 * the views, or shows a toast and closes the screen on failure. BatalOrder posts an order ID to
 * the cancel endpoint and closes the screen when the server reports status "1".
 */
package id.project6.sip;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.iid.FirebaseInstanceId;

import id.project6.sip.http.HttpClient;
import id.project6.sip.model.mOrderLayanan;

import java.io.IOException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class TransferActivity extends AppCompatActivity {

    /**
     * Stays empty when no Firebase user is signed in, and the empty string is what gets sent as
     * order_email.
     */
    private String email = "";
    /**
     * total_transfer stays null until transferProses has loaded an order; keterangan is
     * overwritten by that task with the package label.
     */
    private String siswa_id,sekolah_id,harga,no_hp,keterangan,item_layanan,total_transfer,tokenFCM;

    private ProgressBar progressBar2;
    private TextView txt_orderid, txt_date_time_order, txt_keterangan, txt_harga, txt_kode_unik, txt_nominal_transfer, txt_due_date;
    private Button batalBTN;
    private LinearLayout nominal_tf,mandiri_rek,bca_rek,LLmain;

    /**
     * Written from the background thread of both tasks; it holds the last "status" string returned
     * by either endpoint.
     */
    String jikaSukses;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // getExtras() is dereferenced directly, so the launching intent must carry these extras or
        // onCreate fails.
        sekolah_id = getIntent().getExtras().getString("sekolah_id");
        siswa_id = getIntent().getExtras().getString("siswa_id");
        harga = getIntent().getExtras().getString("harga");
        no_hp = getIntent().getExtras().getString("no_hp");
        keterangan = getIntent().getExtras().getString("keterangan");
        item_layanan = getIntent().getExtras().getString("item_layanan");

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null){
            email = user.getEmail();
        }

        tokenFCM = FirebaseInstanceId.getInstance().getToken();

        progressBar2 = (ProgressBar) findViewById(R.id.progressBar2);
        txt_orderid = (TextView) findViewById(R.id.txt_orderid);
        txt_date_time_order = (TextView) findViewById(R.id.txt_date_time_order);
        txt_keterangan = (TextView) findViewById(R.id.txt_keterangan);
        txt_harga = (TextView) findViewById(R.id.txt_harga);
        txt_kode_unik = (TextView) findViewById(R.id.txt_kode_unik);
        txt_nominal_transfer = (TextView) findViewById(R.id.txt_nominal_transfer);
        txt_due_date = (TextView) findViewById(R.id.txt_due_date);
        batalBTN = (Button) findViewById(R.id.batalBTN);
        nominal_tf = (LinearLayout) findViewById(R.id.nominal_tf);
        mandiri_rek = (LinearLayout) findViewById(R.id.mandiri_rek);
        bca_rek = (LinearLayout) findViewById(R.id.bca_rek);
        LLmain = (LinearLayout) findViewById(R.id.LLmain);
        // The details panel stays hidden until transferProses has filled it, so no placeholder
        // values are shown.
        LLmain.setVisibility(View.INVISIBLE);

        // Copies the unformatted sum of nominal and unique code, such as "150123", so it can be
        // pasted into a banking app; before an order has loaded the clip text is null.
        nominal_tf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("label", total_transfer);
                clipboard.setPrimaryClip(clip);
                Snackbar.make(view, "Copy nominal berhasil.", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });

        // Copies a fixed account number string, not one received from the server.
        mandiri_rek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("label", "1220051550005");
                clipboard.setPrimaryClip(clip);
                Snackbar.make(view, "Copy rekening Mandiri berhasil.", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });

        // Same as the handler above, for the second account.
        bca_rek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("label", "7401461012");
                clipboard.setPrimaryClip(clip);
                Snackbar.make(view, "Copy rekening BCA berhasil.", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });

        // Asks for confirmation before cancelling; BatalOrder closes the activity only when the
        // server confirms.
        batalBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(TransferActivity.this)
                        .setTitle("Pembelian Layanan")
                        .setMessage("Batalkan pembelian layanan ?")
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int whichButton) {
                                // The ID is read back from the text view, so it is empty if no
                                // order has loaded yet, and it is lowercased before being sent.
                                final String orderID = txt_orderid.getText().toString();
                                new BatalOrder(orderID.toLowerCase()).execute();
                            }})
                        .setNegativeButton(android.R.string.no, null).show();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs on every resume, not only the first, so returning to this screen posts the create
     * request again and refreshes the views.
     */
    @Override
    protected void onResume() {
        super.onResume();
        new transferProses(sekolah_id,siswa_id,harga,email,no_hp,item_layanan,tokenFCM).execute((Void) null);
    }

    /**
     * Network half runs in doInBackground; all view changes happen in onPreExecute and
     * onPostExecute on the UI thread.
     */
    class transferProses extends AsyncTask<Void, Void, Boolean> {

        private final String mSekolahID;
        private final String mSiswaID;
        private final String mHarga;
        private final String mEmail;
        private final String mHp;
        private final String mJml;
        private final String mToken;

        /**
         * Set only when the server returns status "1"; onPostExecute reads it only on the success
         * branch, where it is non-null.
         */
        private mOrderLayanan orderDetail = null;

        /**
         * jmlBulan receives item_layanan from onResume, so the package's month count travels as
         * order_jml_bln.
         */
        transferProses(String sekolahID, String siswaID, String harga, String email, String hp, String jmlBulan,String token) {
            mSekolahID = sekolahID;
            mSiswaID = siswaID;
            mHarga = harga;
            mEmail = email;
            mHp = hp;
            mJml = jmlBulan;
            mToken = token;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar2.setVisibility(View.VISIBLE);
            Log.d("onSuccess", "proses 0");
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Log.d("onSuccess", "proses 1");
            try{
                Log.d("onSuccess", "proses 2");
                // membuat koneksi
                HttpClient httpClient = new HttpClient();
                // The two arrays are paired by index, so each key must stay aligned with its value
                // in postDataParamsVal.
                String[] postDataParams    = {"order_sekolah_id","order_siswa_id","order_hp","order_email","order_jml_bln","order_nominal","order_token"};
                String[] postDataParamsVal = {mSekolahID,mSiswaID,mHp,mEmail,mJml,mHarga,mToken};
                String response            = httpClient.doPostRequest("https://203.0.113.10:11560/api/payment/create",httpClient.setJson(postDataParams,postDataParamsVal));
                Log.d("onSuccess", response);

                JSONObject dataObjek = new JSONObject(response);
                // A missing "status" key throws JSONException, which the catch below turns into a
                // false result like any other failure.
                jikaSukses = dataObjek.getString("status");

                if(jikaSukses.equals("1")){
                    // Every field is read with getString, so a response missing any one of them
                    // also ends as a failure.
                    JSONObject dataJson = dataObjek.getJSONObject("order_detail");
                    orderDetail = new mOrderLayanan(
                            dataJson.getString("order_id"),
                            dataJson.getString("order_sekolah_id"),
                            dataJson.getString("order_siswa_id"),
                            dataJson.getString("order_hp"),
                            dataJson.getString("order_email"),
                            dataJson.getString("order_jml_bln"),
                            dataJson.getString("order_nominal"),
                            dataJson.getString("order_status"),
                            dataJson.getString("order_kode_unik"),
                            dataJson.getString("order_tanggal"),
                            dataJson.getString("order_waktu"),
                            dataJson.getString("order_token"),
                            dataJson.getString("order_due_date")
                    );

                    return true;
                }
                else{
                    return false;
                }
            }
            catch (IOException e) {
                Log.d("IOException",e.toString());
                return false;
            }
            catch (JSONException e) {
                Log.d("JSONException",e.toString());
                return false;
            }
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);
            Log.d("onSuccess", "proses 3");
            progressBar2.setVisibility(View.GONE);

            if(success){

                try{
                    // Builds the label from the month count the server returned; values other than
                    // 1, 3, 6 or 12 fall back to the one-month label.
                    if(orderDetail.getJmlBulan().equals("1")){keterangan = "Paket 1 bulan";}
                    else if(orderDetail.getJmlBulan().equals("3")){keterangan = "Paket 3 bulan";}
                    else if(orderDetail.getJmlBulan().equals("6")){keterangan = "Paket 6 bulan";}
                    else if(orderDetail.getJmlBulan().equals("12")){keterangan = "Paket 12 bulan";}
                    else{keterangan = "Paket 1 bulan";}

                    // A returned order whose month count differs from the requested mJml is
                    // presented as an unfinished earlier transaction, and the user is offered to
                    // cancel it; the screen still goes on to show that earlier order.
                    if(!mJml.equals(orderDetail.getJmlBulan())){
                        new AlertDialog.Builder(TransferActivity.this)
                                .setTitle("PERINGATAN!")
                                .setMessage("Transaksi sebelumnya (Pembelian Layanan "+keterangan+") belum selesai, Batalkan transaksi sebelumnya untuk membuat transaksi baru (Pembelian Layanan Paket "+mJml+" Bulan). Batalkan Transaksi sebelumnya ? ")
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setPositiveButton("Ya, Batalkan", new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        final String orderID = orderDetail.getOrderID();
                                        new BatalOrder(orderID.toLowerCase()).execute();
                                    }})
                                .setNegativeButton("Tidak", null).show();
                    }

                    // The amount to transfer is the nominal plus the unique code, for example
                    // 150000 + 123 = 150123; a non-numeric value throws NumberFormatException,
                    // which the ParseException catch does not handle.
                    int total = Integer.parseInt(orderDetail.getNominal()) + Integer.parseInt(orderDetail.getKodeUnik());
                    total_transfer = Integer.toString(total);

                    // Rewrites the server's yyyy-MM-dd date as dd/MM/yyyy and appends the separate
                    // time field.
                    SimpleDateFormat outputFormat = new SimpleDateFormat("dd/MM/yyyy");
                    SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
                    Date date = inputFormat.parse(orderDetail.getTanggal());
                    String outputDateStr = outputFormat.format(date);

                    txt_orderid.setText(orderDetail.getOrderID());
                    txt_date_time_order.setText(outputDateStr+" "+orderDetail.getWaktu());
                    txt_keterangan.setText(keterangan);
                    // Grouping follows the device locale, so 150123 shows as "150,123" under an
                    // English locale.
                    txt_harga.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(Integer.parseInt(orderDetail.getNominal())));
                    txt_kode_unik.setText(orderDetail.getKodeUnik());
                    txt_nominal_transfer.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(total));

                    // The due value is expected as a date and a time separated by one space; index
                    // 0 is the date, index 1 the time.
                    String[] datetime = orderDetail.getDue().split(" ");
                    String strDate = datetime[0];
                    String strTime = datetime[1];
                    SimpleDateFormat outputFormat2 = new SimpleDateFormat("dd/MM/yyyy");
                    SimpleDateFormat inputFormat2 = new SimpleDateFormat("yyyy-MM-dd");
                    Date date2 = inputFormat2.parse(strDate);
                    String outputDateStr2 = outputFormat2.format(date2);

                    txt_due_date.setText(outputDateStr2+" "+strTime);

                }
                catch (ParseException e){}

                LLmain.setVisibility(View.VISIBLE);
            }
            else{
                // Also reached on network or JSON errors, not only when a subscription is still
                // active; the screen is closed either way.
                Toast.makeText(TransferActivity.this,"Terjadi kesalahan, Anda masih berlangganan atau coba beberapa saat lagi.",Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    /**
     * Cancels the order whose ID is passed in; the same task serves the cancel button and the
     * mismatch dialog.
     */
    class BatalOrder extends AsyncTask<Void, Void, Boolean> {

        private final String mOrderID;

        BatalOrder(String orderID) {
            mOrderID = orderID;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar2.setVisibility(View.VISIBLE);
            Log.d("onSuccess", "proses 0");
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Log.d("onSuccess", "proses 1");
            try{
                Log.d("onSuccess", "proses 2");
                // membuat koneksi
                HttpClient httpClient      = new HttpClient();
                String[] postDataParams    = {"order_id"};
                String[] postDataParamsVal = {mOrderID};
                // The body carries only order_id; success is decided by the same "status" equals
                // "1" check as the create request.
                String response        = httpClient.doPostRequest("https://203.0.113.10:11560/api/payment/cancel",httpClient.setJson(postDataParams,postDataParamsVal));

                Log.d("onSuccess", response);

                JSONObject dataObjek = new JSONObject(response);
                jikaSukses = dataObjek.getString("status");

                if(jikaSukses.equals("1")){
                    return true;
                }
                else{
                    return false;
                }
            }
            catch (IOException e) {
                Log.d("IOException",e.toString());
                return false;
            }
            catch (JSONException e) {
                Log.d("JSONException",e.toString());
                return false;
            }
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);
            Log.d("onSuccess", "proses 3");
            progressBar2.setVisibility(View.GONE);

            // Closing the activity on success prevents the cancelled order's details from staying
            // on screen.
            if(success){
                finish();
            }
            else{
                Toast.makeText(TransferActivity.this,"Terjadi kesalahan, coba beberapa saat lagi.",Toast.LENGTH_SHORT).show();
            }
        }
    }
}
