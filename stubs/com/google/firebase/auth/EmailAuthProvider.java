// Stand-in for Firebase Auth's EmailAuthProvider (this project's own code): makes the e-mail/password credential
// that the in-memory FirebaseUser stand-in re-authenticates with.
package com.google.firebase.auth;

public class EmailAuthProvider {
    private EmailAuthProvider() {
    }

    public static AuthCredential getCredential(String email, String password) {
        return new AuthCredential(email, password);
    }
}
