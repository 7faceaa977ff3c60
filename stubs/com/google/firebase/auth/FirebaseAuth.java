// Stand-in for Firebase Auth's FirebaseAuth: e-mail/password accounts kept in memory, the seeded ones read at first use
// from the resource firebase-seed.json (section "auth") plus those created; this project's own code, not the SDK.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Keeps e-mail/password accounts in a map keyed by lower-case e-mail, seeds them once from
 * firebase-seed.json and completes each task on the main thread; unlike the Firebase SDK, nothing
 * reaches a server and the signed-in user is lost when the process ends.
 */
public class FirebaseAuth {
    static final String WRONG_PASSWORD = "The password is invalid or the user does not have a password.";
    static final String WEAK_PASSWORD = "The given password is invalid. [ Password should be at least 6 characters ]";
    private static FirebaseAuth instance;

    /** Accounts by lower-case e-mail. */
    private final Map<String, FirebaseUser> accounts = new HashMap<>();
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
            try (Reader reader = new InputStreamReader(
                    FirebaseAuth.class.getClassLoader().getResourceAsStream("firebase-seed.json"), StandardCharsets.UTF_8)) {
                JsonObject seed = JsonParser.parseReader(reader).getAsJsonObject();
                for (JsonElement element : seed.getAsJsonObject("auth").getAsJsonArray("accounts")) {
                    JsonObject account = element.getAsJsonObject();
                    instance.add(account.get("uid").getAsString(), account.get("email").getAsString(),
                            account.get("password").getAsString());
                }
            } catch (Exception e) {
                throw new IllegalStateException("Cannot read the auth section of firebase-seed.json", e);
            }
        }
        return instance;
    }

    private FirebaseUser add(String uid, String email, String password) {
        FirebaseUser user = new FirebaseUser(uid, email.toLowerCase(Locale.ROOT), password);
        accounts.put(user.getEmail(), user);
        return user;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        FirebaseUser user = accounts.get(email.toLowerCase(Locale.ROOT));
        if (user == null) {
            return complete(null, "There is no user record corresponding to this identifier. The user may have been deleted.");
        }
        if (!user.password.equals(password)) return complete(null, WRONG_PASSWORD);
        currentUser = user;
        return complete(new AuthResult(user), null);
    }

    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (accounts.containsKey(email.toLowerCase(Locale.ROOT))) {
            return complete(null, "The email address is already in use by another account.");
        }
        if (password.length() < 6) return complete(null, WEAK_PASSWORD);
        currentUser = add(UUID.randomUUID().toString().replace("-", "").substring(0, 28), email, password);
        return complete(new AuthResult(currentUser), null);
    }

    /** A task that succeeds with result, or fails with an exception carrying error, later on the main thread. */
    static <T> Task<T> complete(T result, String error) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (error == null) source.setResult(result);
            else source.setException(new Exception(error));
        });
        return source.getTask();
    }
}
