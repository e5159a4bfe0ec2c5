/*
 * Signs the user in with Google, then with Firebase, and then registers the account on the app
 * server before opening MainActivity. Tapping the button hides it, shows the progress bar and
 * starts the Google sign-in screen. Its result returns to onActivityResult, where the account's ID
 * token becomes a Firebase credential. When Firebase accepts it, setRegisterLogin posts the email,
 * display name and the device's Firebase instance token to the server. On a nonzero "sukses" it
 * logs an analytics "login" event and moves on; otherwise it signs out of Firebase and brings the
 * button back. A user already signed in to Firebase skips straight to MainActivity when the screen
 * opens.
 */
package id.project6.sip;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.iid.FirebaseInstanceId;

import id.project6.sip.http.ControllerUrl;
import id.project6.sip.http.HttpClient;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity  extends AppCompatActivity  {

    /**
     * Passed to startActivityForResult in signIn and matched in onActivityResult; results with any
     * other request code are only handed to super.
     */
    private static final int RC_SIGN_IN = 9002;
    private FirebaseAuth mAuth;
    /**
     * Built at the end of onCreate and needed by signIn to get the sign-in intent, so signIn
     * depends on onCreate having run to completion.
     */
    private GoogleApiClient mGoogleApiClient;

    Button btnLoginGoogle;
    ProgressBar progressBar;

    ControllerUrl controllerUrl;
    FirebaseAnalytics analytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        controllerUrl = new ControllerUrl(LoginActivity.this);

        mAuth = FirebaseAuth.getInstance();
        btnLoginGoogle = (Button)findViewById(R.id.btnLoginGoogle);
        // Hidden at start; signIn shows it, and each failure path or the end of registration hides
        // it again.
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
        analytics = FirebaseAnalytics.getInstance(this);

        btnLoginGoogle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signIn();
            }
        });

        // finish() does not end onCreate, so the sign-in client below is still built even when
        // this shortcut is taken.
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {

            startActivity(new Intent(LoginActivity.this, MainActivity.class));
            finish();
        }

        // Configure Google Sign In
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        // The options above request an ID token for the web client id and the email;
        // firebaseAuthWithGoogle needs the token and setRegisterLogin sends the email.
        mGoogleApiClient = new GoogleApiClient.Builder(LoginActivity.this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_SIGN_IN) {
            // A failed result restores the button and hides the progress bar, undoing what signIn
            // changed.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess()) {
                GoogleSignInAccount account = result.getSignInAccount();
                Toast.makeText(this, "Sukses Login : "+ account.getDisplayName(), Toast.LENGTH_SHORT).show();
                // The toast appears before Firebase has accepted the account; MainActivity opens
                // only after both Firebase and the server registration succeed.
                firebaseAuthWithGoogle(account);
            } else {
                Toast.makeText(this, "Gagal Login", Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.GONE);
                btnLoginGoogle.setVisibility(View.VISIBLE);
            }
        }
    }

    private void firebaseAuthWithGoogle(final GoogleSignInAccount acct) {
        Log.d("MainActivity", "firebaseAuthWithGoogle:" + acct.getId());

        // Only the Google ID token is used; the access token argument is null.
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        // The listener is bound to this activity, so the callback runs on the main thread and is
        // removed if the activity stops first.
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        Log.d("MainActivity", "signInWithCredential:onComplete:" + task.isSuccessful());

                        // A Firebase failure restores the button as in onActivityResult and never
                        // reaches the server.
                        if (!task.isSuccessful()) {
                            Log.w("LoginActivity", "signInWithCredential", task.getException());
                            Toast.makeText(LoginActivity.this, "Authentication failed.", Toast.LENGTH_SHORT).show();
                            progressBar.setVisibility(View.GONE);
                            btnLoginGoogle.setVisibility(View.VISIBLE);
                            return;
                        }


                        Log.d("MainActivity", "UID:" + acct.getDisplayName());
                        // The device's Firebase instance token is fetched here and posted together
                        // with the account's email and display name.
                        String token = FirebaseInstanceId.getInstance().getToken();
                        new setRegisterLogin(acct.getEmail(),acct.getDisplayName(),token).execute((Void) null);

                    }
                });
    }

    private void signIn() {
        progressBar.setVisibility(View.VISIBLE);
        btnLoginGoogle.setVisibility(View.GONE);
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    class setRegisterLogin extends AsyncTask<Void, Void, Boolean> {
        private final String mEmail;
        private final String mNama;
        private final String mToken;

        setRegisterLogin(String email, String nama,String token) {
            mEmail = email;
            mNama = nama;
            mToken = token;

        }


        @Override
        protected void onPreExecute() {
            // The button stays hidden from signIn, so only this bar shows while the request runs.
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean berhasil = false;

            try {
                String[] key = {"email", "nama","token"};
                String[] value = {mEmail, mNama,mToken};

                HttpClient httpClient = new HttpClient();
                String json = httpClient.setJson(key, value);
                String respone = httpClient.doPostRequest(controllerUrl.getURL_login(), json);
                Log.d("onSuccess", respone);

                JSONObject jObj = new JSONObject(respone);

                // Any nonzero integer counts as success; a missing or non-integer "sukses" throws
                // JSONException.
                int sukses = jObj.getInt("sukses");
                Log.d("onSuccess", Integer.toString(sukses));
                if (sukses != 0) {
                    berhasil = true;
                }
            } catch (IOException e) {
            } catch (JSONException e) {
            }

            // An IOException or JSONException is caught without logging and leaves berhasil false,
            // so a network error ends in the same sign-out as a refusal from the server.
            return berhasil;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);

            if (success) {
                // The bundle carries the name, the email and a fixed status text into the "login"
                // analytics event.
                Bundle bundle = new Bundle();
                bundle.putString("Nama", mNama);
                bundle.putString("Email", mEmail);
                bundle.putString("Status", "Berhasil Login");
                analytics.logEvent("login", bundle);
                Log.d("onSuccess", "sukses");
                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                // Finishing removes this screen, so going back from MainActivity does not return
                // to the login.
                finish();

            } else {
                Log.d("onSuccess", "gagal");
                // Signed out again, so the next start does not skip the server's registration.
                mAuth.signOut();
                Toast.makeText(LoginActivity.this, "Gagal Login", Toast.LENGTH_SHORT).show();
                btnLoginGoogle.setVisibility(View.VISIBLE);



            }
            // Runs in both branches, including after finish() on success.
            progressBar.setVisibility(View.GONE);

        }
    }


}
