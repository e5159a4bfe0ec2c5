/*
 * Registers a student with an external service on a background thread. It posts the name, the
 * student id, a phone number and fixed fields as JSON, then shows a toast saying whether the
 * response's "status" was true. The context is used only to get the application context for the
 * toast.
 */
package id.project6.sip.siswa;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import id.project6.sip.http.HttpClient;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterSIPSTudy extends AsyncTask<Void, Void, Boolean> {

    private final String mSiswaID;
    private final String mNama;
    private final String mHp;
    private final Context mContext;

    /**
     * The constructor is package-private. siswa_hp must not be null, since doInBackground calls
     * equals on it.
     */
    RegisterSIPSTudy(String siswa_id, String nama, final String siswa_hp, Context context) {
        mSiswaID = siswa_id;
        mNama = nama;
        mHp = siswa_hp;
        mContext = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Log.d("onSuccess", "proses 0");
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean status = false;
        Log.d("onSuccess", "proses 1");
        try {
            Log.d("onSuccess", "proses 2");
            HttpClient httpclient = new HttpClient();
            // Keys pair by index with the values array built below, so both arrays must keep the
            // same order and length.
            String[] key_name = {"fname", "nis", "passwd", "gender", "hp", "tlahir"};
            String hp = "";
            // Fall back to a dummy phone number when none is given
            if (mHp.equals("")) {
                hp = "089111111111";
            } else {
                hp = mHp;
            }
            // The student id fills both "nis" and "passwd", and the fourth and sixth values are
            // constants.
            String[] value = {mNama, mSiswaID, mSiswaID, "angka:1", hp, "2000-01-01"};
            String postJson = httpclient.setJson(key_name, value);
            // The endpoint is called through registerSIPStudyPOST, not the doPostRequest used
            // elsewhere.
            String response = httpclient.registerSIPStudyPOST(
                    "https://203.0.113.10:8080/med/api/med/interkoneksi", postJson);

            Log.d("onSuccess", response);

            JSONObject jObj = new JSONObject(response);
            // A missing or non-boolean "status" throws JSONException, so the task reports failure.
            status = jObj.getBoolean("status");

        } catch (IOException e) {
            Log.d("IOException", e.toString());
        } catch (JSONException e) {
            Log.d("JSONException", e.toString());
        }

        // Stays false after either caught exception; both are only logged.
        return status;
    }

    @Override
    protected void onPostExecute(final Boolean success) {
        super.onPostExecute(success);
        Log.d("onSuccess", "proses 3");
        // success comes from doInBackground, which always returns a non-null Boolean, so unboxing
        // here cannot fail.
        if (success) {
            Toast.makeText(mContext.getApplicationContext(), "Registrasi siswa berhasil",
                    Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(mContext.getApplicationContext(), "Registrasi siswa gagal",
                    Toast.LENGTH_SHORT).show();
        }
    }

}
