/*
 * Background task that POSTs the user's email, name and token as JSON to the login URL from the
 * given ControllerUrl. A nonzero integer "sukses" in the reply counts as success. onPostExecute
 * only writes the outcome to the log. The constructor is package-private, so only code in this
 * package can create the task.
 */
package id.project6.sip.custom;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import id.project6.sip.http.ControllerUrl;
import id.project6.sip.http.HttpClient;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class CekLayanan extends AsyncTask<Void, Void, Boolean> {

    private final String mEmail;
    private final ControllerUrl mController;
    private final Context mContext;
    private final String mNama;
    private final String mToken;

    CekLayanan(Context context, ControllerUrl controllerUrl, String email, String nama, String token) {
        mController = controllerUrl;
        mContext = context;
        mEmail = email;
        mNama = nama;
        mToken = token;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        boolean sukses = false;
        try {
            // Parallel arrays: each key is paired with the value at the same index when setJson
            // builds the body.
            String[] headers = {"email", "nama", "token"};
            String[] entitas = {mEmail, mNama, mToken};
            HttpClient httpClient = new HttpClient();
            String json = httpClient.setJson(headers, entitas);
            String responseBody = httpClient.doPostRequest(mController.getURL_login(), json);
            Log.d("onSuccess", responseBody);
            JSONObject object = new JSONObject(responseBody);
            int sukses_int = object.getInt("sukses");
            Log.d("onSuccess", Integer.toString(sukses_int));
            // Any nonzero value means success; an I/O error or unreadable JSON is caught and
            // leaves false.
            if(sukses_int != 0) {
                sukses = true;
            }
        } catch (IOException | JSONException e) {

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
    }
}
