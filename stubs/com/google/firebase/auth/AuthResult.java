// Stand-in for Firebase Auth's AuthResult (this project's own code): the account a sign-in or sign-up of the
// in-memory FirebaseAuth stand-in ended with.
package com.google.firebase.auth;

public class AuthResult {
    private final FirebaseUser user;

    AuthResult(FirebaseUser user) {
        this.user = user;
    }

    public FirebaseUser getUser() {
        return user;
    }
}
