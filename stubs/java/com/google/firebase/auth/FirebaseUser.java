// Stand-in for Firebase Auth's FirebaseUser: the signed-in account's name and email.
package com.google.firebase.auth;

import android.net.Uri;

public class FirebaseUser {

    private final String email;
    private final String displayName;

    FirebaseUser(String email, String displayName) {
        this.email = email;
        this.displayName = displayName;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * The Google id token carries no photo, so there is none.
     */
    public Uri getPhotoUrl() {
        return null;
    }
}
