// Stand-in for Firebase Auth's FirebaseAuth: the signed-in user lasts for the process until signOut().
package com.google.firebase.auth;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private static FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Reads the email and name back from the Google id token; an unreadable token fails the task.
     */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        try {
            JSONObject claims = new JSONObject(new String(
                    Base64.decode(credential.idToken, Base64.URL_SAFE), StandardCharsets.UTF_8));
            currentUser = new FirebaseUser(claims.getString("email"),
                    claims.isNull("name") ? null : claims.getString("name"));
        } catch (IllegalArgumentException | JSONException e) {
            return Tasks.forException(new Exception("The supplied auth credential is malformed.", e));
        }
        return Tasks.forResult(new AuthResult());
    }

    public void signOut() {
        currentUser = null;
    }
}
