// Stand-in for Firebase Auth's FirebaseUser: one in-memory account of the FirebaseAuth stand-in (uid, e-mail,
// password); this project's own code, not the Firebase SDK.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

public class FirebaseUser {
    private final String uid;
    private final String email;
    volatile String password;

    FirebaseUser(String uid, String email, String password) {
        this.uid = uid;
        this.email = email;
        this.password = password;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    /** Accounts here have only an e-mail and a password. */
    public String getPhoneNumber() {
        return null;
    }

    public Task<Void> reauthenticate(AuthCredential credential) {
        if (!credential.email.equalsIgnoreCase(email)) {
            return FirebaseAuth.complete(null, "The supplied credentials do not correspond to the previously signed in user.");
        }
        return FirebaseAuth.complete(null, credential.password.equals(password) ? null : FirebaseAuth.WRONG_PASSWORD);
    }

    /**
     * There is no recent-sign-in check, unlike Firebase, which can refuse this on an old session.
     */
    public Task<Void> updatePassword(String newPassword) {
        if (newPassword.length() < 6) return FirebaseAuth.complete(null, FirebaseAuth.WEAK_PASSWORD);
        password = newPassword;
        return FirebaseAuth.complete(null, null);
    }
}
