/*
 * Splash screen that decides where the app starts. If a host_sip value is already stored in the
 * default shared preferences, it opens MainActivity when a Firebase user is signed in and
 * LoginActivity otherwise, with no delay. On a first run it waits SPLASH_DISPLAY_LENGTH, fetches
 * Firebase Remote Config, stores host_sip and ssl_sip in shared preferences and then opens
 * LoginActivity.
 */
package id.project6.sip;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

public class WelcomeActivity extends AppCompatActivity {
    /**
     * Delay in milliseconds before the remote config fetch starts, 3000 ms or three seconds.
     */
    private final int SPLASH_DISPLAY_LENGTH = 3000;
    SharedPreferences session;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        /* akses shared referensi */
        session = PreferenceManager.getDefaultSharedPreferences(this);
        String hostSession = session.getString("host_sip", "");

        // A non-empty stored host marks that the config was saved on an earlier run, so the fetch
        // is skipped.
        if(!hostSession.equals("")) {

            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            if (user != null) {
                startActivity(new Intent(this, MainActivity.class));
            } else {
                startActivity(new Intent(this, LoginActivity.class));
            }

            // Finishing removes the splash from the back stack, so Back does not return here.
            finish();
        }
        else{

            // Get Remote Config instance
            mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setDeveloperModeEnabled(false)
                    .build();
            mFirebaseRemoteConfig.setConfigSettings(configSettings);

            // The fetch is scheduled on the main thread's handler after the delay, so the splash
            // stays visible meanwhile.
            new Handler().postDelayed(new Runnable(){
                @Override
                public void run() {
                    fetchRemoteConfig();
                }
            }, SPLASH_DISPLAY_LENGTH);

            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
        }
    }

    private void fetchRemoteConfig(){
        long cacheExpiration = 3600; // 1 hour in seconds
        // If your app is using developer mode, cacheExpiration is set to 0, so each fetch will
        // retrieve values from the service.
        if (mFirebaseRemoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            cacheExpiration = 0;
        }

        mFirebaseRemoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            // After config data is successfully fetched, it must be activated before newly fetched
                            // values are returned.
                            mFirebaseRemoteConfig.activateFetched();
                        } else {
                            // A failed fetch still falls through to displayRemoteConfig, which
                            // then stores whatever values are currently active, possibly empty
                            // strings.
                            Toast.makeText(WelcomeActivity.this, "gagal",
                                    Toast.LENGTH_SHORT).show();
                        }
                        displayRemoteConfig();
                    }
                });
    }

    private void displayRemoteConfig() {
        // Values are read only after activateFetched has run on success, so freshly fetched values
        // are the ones saved.
        String hostSip = mFirebaseRemoteConfig.getString("host_sip");
        String sslSip = mFirebaseRemoteConfig.getString("ssl_sip");

        //simpan remote config ke shared preference
        SharedPreferences.Editor editor = session.edit();
        editor.putString("host_sip", hostSip);
        editor.putString("ssl_sip", sslSip);
        // apply writes asynchronously; the next run's check in onCreate reads host_sip from this
        // same preference file.
        editor.apply();

        //pindah activity
        startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
        finish();
    }
}
