// Stand-in for Firebase Auth's AuthCredential (this project's own code): an e-mail and password that
// FirebaseUser.reauthenticate checks against the in-memory account.
package com.google.firebase.auth;

public class AuthCredential {
    final String email;
    final String password;

    AuthCredential(String email, String password) {
        this.email = email;
        this.password = password;
    }
}
