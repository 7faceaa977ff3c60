// Stand-in for Firebase Instance ID (com.google.firebase.iid.FirebaseInstanceId): one random token per install, kept in
// the app's SharedPreferences ("firebase_instance_id") so that every call returns the same token. The callers pass no
// context, so the running Application is taken from android.app.ActivityThread.currentApplication(), the same object
// the platform (and Robolectric) holds for this process.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private static final String PREFS = "firebase_instance_id";
    private static final String KEY_TOKEN = "token";

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public Task<InstanceIdResult> getInstanceId() {
        TaskCompletionSource<InstanceIdResult> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                source.setResult(new InstanceIdResult(token(application())));
            } catch (Exception e) {
                source.setException(e);
            }
        });
        return source.getTask();
    }

    private static synchronized String token(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            // This stub makes 32 random hex digits here and sends them nowhere, unlike the real
            // token, which comes from the server and can change.
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_TOKEN, token).apply();
        }
        return token;
    }

    private static Context application() throws Exception {
        Context app = (Context) Class.forName("android.app.ActivityThread")
                .getMethod("currentApplication").invoke(null);
        if (app == null) {
            throw new IllegalStateException("FirebaseInstanceId: no running Application");
        }
        return app;
    }
}
