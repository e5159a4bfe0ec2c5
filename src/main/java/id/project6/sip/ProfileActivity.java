/*
 * Shows the signed-in Firebase user's name, email and photo, loads that user's stored phone number
 * and address from the app's server, and saves edits back to it. Each time the screen resumes,
 * onResume fills the header from the FirebaseUser and starts getProfile, which posts the email and
 * copies the returned values into the two edit fields. The save button starts setProfile, which
 * posts email, name, phone and address. Both tasks send their request off the main thread and
 * touch views only in onPostExecute, and getProfile passes its results to the UI through the
 * nomorHP and alamat fields.
 */
package id.project6.sip;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.squareup.picasso.Picasso;

import id.project6.sip.http.ControllerUrl;
import id.project6.sip.http.HttpClient;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends AppCompatActivity {

    ImageView user_profile_photo, header_cover_image;
    TextView user_profile_name, user_profile_email;
    EditText edtHandphone, edtAlamat;
    Button btnSimpanProfil;

    /**
     * Written by getProfile on its background thread and read in its onPostExecute. AsyncTask runs
     * onPostExecute only after doInBackground returns, so the UI sees the values just written.
     */
    String nomorHP = "";
    String alamat = "";
    FirebaseAnalytics analytics;
    ControllerUrl controllerUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Kelola Siswa");

        analytics = FirebaseAnalytics.getInstance(this);
        controllerUrl = new ControllerUrl(this);

        user_profile_photo = (ImageView) findViewById(R.id.user_profile_photo);
        header_cover_image = (ImageView) findViewById(R.id.header_cover_image);
        btnSimpanProfil = (Button) findViewById(R.id.btnSimpanProfil);

        user_profile_name = (TextView) findViewById(R.id.user_profile_name);
        user_profile_email = (TextView) findViewById(R.id.user_profile_email);

        edtHandphone = (EditText) findViewById(R.id.edtHandphone);
        edtAlamat = (EditText) findViewById(R.id.edtAlamat);

        // Nothing is sent when no Firebase user is signed in, and the click then has no visible
        // effect. Email and display name come from Firebase rather than from the screen, so only
        // phone and address can be edited here.
        btnSimpanProfil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String alamatInput, handphoneInput, fbEmail = "", fbNama = "";
                alamatInput = edtAlamat.getText().toString();
                handphoneInput = edtHandphone.getText().toString();
                FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                if (user != null) {
                    fbEmail = user.getEmail();
                    fbNama = user.getDisplayName();
                    new setProfile( fbEmail,fbNama,handphoneInput,alamatInput ).execute();
                }
            }
        });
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

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first show and on every return to the screen, so the edit fields are reloaded
        // from the server each time and any unsaved typed text is replaced.
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            user_profile_email.setText(user.getEmail());
            user_profile_name.setText(user.getDisplayName());

            Uri photoUrl = user.getPhotoUrl();
            // The placeholder shows until the photo arrives, and CircleTransformation reshapes the
            // image before it is set on the view.
            Picasso.with(this)
                    .load(photoUrl)
                    .placeholder(R.drawable.img_circle_placeholder)
                    .transform(new CircleTransformation())
                    .into(user_profile_photo);

            new getProfile(user.getEmail()).execute();
        }
    }

    /**
     * Posts the four profile values as JSON and reports whether the server accepted them. On
     * success it also logs a SimpanProfile analytics event that carries the same values.
     */
    class setProfile extends AsyncTask<Void, Void, Boolean> {

        private final String mEmail;
        private final String mNama;
        private final String mHandphone;
        private final String mAlamat;

        setProfile(String email,String nama,String handphone,String alamat){
            mEmail = email;
            mNama = nama;
            mHandphone = handphone;
            mAlamat = alamat;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean berhasil = false;
            int sukses;
            try{
                String[] key = {"email","nama","hp","alamat"};
                String[] value = {mEmail,mNama,mHandphone,mAlamat};

                HttpClient http = new HttpClient();
                String json = http.setJson(key,value);
                String response  = http.doPostRequest(controllerUrl.getURL_setProfile(),json);
                Log.d("onSuccess", response);

                JSONObject jObject = new JSONObject(response);
                sukses = jObject.getInt("sukses");

                Log.d("onSuccess", Integer.toString(sukses));

                if(sukses == 0){
                    berhasil = false;
                }else{
                    berhasil = true;
                }

            } catch (IOException | JSONException e) {
                return  false;
            }

            return berhasil;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);
            if (success) {
                Bundle bundle = new Bundle();
                bundle.putString("Email", mEmail);
                bundle.putString("Nama", mNama);
                bundle.putString("HP", mHandphone);
                bundle.putString("Alamat", mAlamat);
                analytics.logEvent("SimpanProfile", bundle);
                Toast.makeText( ProfileActivity.this,"Profile berhasil disimpan",Toast.LENGTH_SHORT ).show();
                Log.d("onSuccess", "sukses");
            } else {
                Toast.makeText( ProfileActivity.this,"Profile gagal disimpan",Toast.LENGTH_SHORT ).show();
                Log.d("onSuccess", "gagal");
            }
        }
    }

    /**
     * Looks up the stored profile by email alone.
     */
    class getProfile extends AsyncTask<Void, Void, Boolean> {

        private final String mEmail;

        getProfile(String email){
            mEmail = email;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean berhasil = false;
            int sukses;
            try{
                String[] key = {"email"};
                String[] value = {mEmail};

                HttpClient http = new HttpClient();
                String json = http.setJson(key,value);
                String response  = http.doPostRequest(controllerUrl.getURL_getProfile(),json);
                Log.d("onSuccess", response);

                JSONObject jObject = new JSONObject(response);
                sukses = jObject.getInt("sukses");

                Log.d("onSuccess", Integer.toString(sukses));

                if(sukses == 0){
                    berhasil = false;
                }else{
                    nomorHP = jObject.getString("mobile_user_hp");
                    alamat = jObject.getString("mobile_user_alamat");
                    berhasil = true;
                }

            } catch (IOException | JSONException e) {
                return  false;
            }

            return berhasil;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);
            // On failure both fields are cleared, so a signed-in user with no stored profile sees
            // empty inputs.
            if (success) {
                edtAlamat.setText(alamat);
                edtHandphone.setText(nomorHP);
                Log.d("onSuccess", "sukses");
            } else {
                edtAlamat.setText("");
                edtHandphone.setText("");
                Log.d("onSuccess", "gagal");
            }
        }
    }

}
