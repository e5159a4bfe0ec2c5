/*
 * Sends one registration request for a student in the background and reads back a boolean status.
 * The constructor stores the student's ID, name and phone. doInBackground builds six name/value
 * pairs, has HttpClient turn them into JSON, posts it, and parses the reply's "status" field.
 * onPostExecute receives that result but only logs a marker.
 */
package id.project6.sip.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.med.kipinintegerator.KipinIntegerator;

import id.project6.sip.http.HttpClient;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterSIPSTudy2 extends AsyncTask<Void, Void, Boolean> {

    private final String mSiswaID;
    private final String mNama;
    private final String mHp;
    private final Context mContext;
    private KipinIntegerator kipinIntegerator;

    RegisterSIPSTudy2(String siswaID, String nama, String hp, KipinIntegerator kipinIntegerator, Context aplicationContext) {
        mSiswaID = siswaID;
        mNama = nama;
        mHp = hp;
        this.kipinIntegerator = kipinIntegerator;
        mContext = aplicationContext;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // The "onSuccess" tag with "proses 0" to "proses 3" marks how far the task got:
        // pre-execute, background start, request start and post-execute.
        Log.d("onSuccess", "proses 0");
    }

    @Override
    protected Boolean doInBackground(Void... params) {

        boolean status;

        Log.d("onSuccess", "proses 1");

        try {
            Log.d("onSuccess", "proses 2");
            HttpClient httpClient = new HttpClient();

            // Parallel arrays: names[i] pairs with values[i], so both must keep the same length
            // and order. nis and passwd both receive the student ID, and gender and tlahir get
            // fixed values.
            String names[] = new String[6];
            String values[] = new String[6];

            names[0] = "fname";
            names[1] = "nis";
            names[2] = "passwd";
            names[3] = "gender";
            names[4] = "hp";
            names[5] = "tlahir";

            values[0] = mNama;
            values[1] = mSiswaID;
            values[2] = mSiswaID;
            values[3] = "angka:1";
            // placeholder number when no phone number is set
            values[4] = mHp.equals("") ? "089111111111" : mHp;
            values[5] = "2000-01-01";

            String json = httpClient.setJson(names, values);

            String response = httpClient.registerSIPStudyPOST("https://203.0.113.10:8080/med/api/med/interkoneksi", json);

            Log.d("onSuccess", response);

            // A reply that is not a JSON object, or that lacks a boolean "status", throws
            // JSONException and yields false; other unchecked exceptions are not caught here.
            JSONObject jObject = new JSONObject(response);
            status = jObject.getBoolean("status");
        } catch (IOException ex) {
            Log.d("IOException", ex.toString());
            status = false;
        } catch (JSONException e) {
            Log.d("JSONException", e.toString());
            status = false;
        }

        return status;
    }

    @Override
    protected void onPostExecute(final Boolean status) {
        super.onPostExecute(status);

        Log.d("onSuccess", "proses 3");
    }
}
