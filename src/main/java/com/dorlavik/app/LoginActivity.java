/*
 * Signs a user in with Firebase email and password authentication, then loads their profile from
 * the Realtime Database into MySharedPreferencesData before opening MainActivity. A login click
 * builds an email from the typed user name and calls signIn, whose success triggers a single read
 * of the user's record. fetchData copies each profile field with its own fallback, records the
 * messaging token under the session node, saves the user ID and finishes. A non-cancelable
 * progress dialog spans the whole chain. The screen also offers a language switch, requests
 * runtime permissions and may open a vendor auto-start settings screen.
 */
package com.dorlavik.app;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.app.ActivityCompat;

import com.dorlavik.app.alerts.AlertSelectLanguage;
import com.dorlavik.app.enums.BtnType;
import com.dorlavik.app.utils.ApplicationGlobles;
import com.dorlavik.app.utils.Helper;
import com.dorlavik.app.utils.MySharedPreferencesData;
import com.franmontiel.localechanger.LocaleChanger;
import com.franmontiel.localechanger.utils.ActivityRecreationHelper;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    private final String TAG = this.getClass().getName();
    AppCompatEditText edtUserName, edtPassword;
    TextView txtForgotPassword, btnLogin, txtRegister;
    private FirebaseAuth mAuth;
    private FirebaseDatabase database;
    /**
     * Shared by signIn and the database listener: it is shown when sign-in starts and dismissed
     * when sign-in fails or when the profile read ends, whether that read succeeds or is
     * cancelled.
     */
    ProgressDialog progressDialog;
    MySharedPreferencesData mySharedPreferencesData;
    LinearLayoutCompat mainLanguage;
    AppCompatTextView txtLanguage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        init();
        // Runs on every creation of this screen, including the recreation after a language change.
        openAutoStartSettings();
    }

    private void init() {
        database = FirebaseDatabase.getInstance();
        mySharedPreferencesData = new MySharedPreferencesData(LoginActivity.this);
        edtUserName = findViewById(R.id.edtUserName);
        edtPassword = findViewById(R.id.edtPassword);
        mainLanguage = findViewById(R.id.mainLanguage);
        txtLanguage = findViewById(R.id.txtLanguage);
        btnLogin = findViewById(R.id.btnLogin);
        txtForgotPassword = findViewById(R.id.txtForgotPassword);
        txtRegister = findViewById(R.id.txtRegister);
        mAuth = FirebaseAuth.getInstance();

        // Language chooser: the choice is saved in preferences and applied through LocaleChanger,
        // and then the activity is recreated so its strings reload in the new locale.
        mainLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertSelectLanguage selectLanguage = new AlertSelectLanguage(LoginActivity.this);
                selectLanguage.setBtnClick(new AlertSelectLanguage.BtnClick() {
                    @Override
                    public boolean onButtonClicked(@NotNull BtnType type, @NotNull String value) {
                        if (type == BtnType.ARABIC) {
                            txtLanguage.setText(getString(R.string.ar));
                            mySharedPreferencesData.setLanguage("ar");
                            LocaleChanger.setLocale(new Locale("ar"));
                            ActivityRecreationHelper.recreate(LoginActivity.this, true);
                        } else if (type == BtnType.ENGLISH) {
                            txtLanguage.setText(getString(R.string.en));
                            mySharedPreferencesData.setLanguage("en");
                            LocaleChanger.setLocale(new Locale("en"));
                            ActivityRecreationHelper.recreate(LoginActivity.this, true);
                        }
                        return false;
                    }
                }).show();
            }
        });
        
        // Shows the current locale's language tag, such as 'ar'; if LocaleChanger throws, 'en' is
        // shown instead.
        try {
            txtLanguage.setText(""+LocaleChanger.getLocale().toLanguageTag());
        } catch (Exception e){
            txtLanguage.setText("en");
        }
        // Not cancelable, so the user cannot dismiss it and start another login while a sign-in is
        // in flight.
        progressDialog = new ProgressDialog(LoginActivity.this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.plz_wait));
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String userName = edtUserName.getText().toString();
                String password = edtPassword.getText().toString();
                // Checks stop at the first empty field; emptiness is the only validation done
                // here.
                if (TextUtils.isEmpty(userName)) {
                    Helper.toast(getApplicationContext(),
                            getString(R.string.enter_email_address), false);
                    return;
                }
                if (TextUtils.isEmpty(password)) {
                    Helper.toast(getApplicationContext(),
                            getString(R.string.enter_pwd), false);
                    return;
                }
                String email = userName + "@accounts.example";
                signIn(email, password);
            }
        });

        // Requests the PERMISSIONS set when any of it is missing. PERMISSIONS is a field
        // initializer, so it is already filled when init runs from onCreate.
        if (!ApplicationGlobles.hasPermissions(LoginActivity.this, PERMISSIONS)) {
            ActivityCompat.requestPermissions(LoginActivity.this, PERMISSIONS, 2121);
        }

        txtForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Password recovery happens in a web page, passed to WebActivity through the
                // loadURL extra.
                startActivity(new Intent(LoginActivity.this, WebActivity.class)
                        .putExtra("loadURL", "https://www.portal.example/forgotpassword"));
            }
        });

        txtRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
            }
        });
    }

    private void signIn(String email, String password) {
        progressDialog.show();
        // The listener is bound to this activity, so Firebase drops the callback if the activity
        // stops before sign-in completes.
        mAuth.signInWithEmailAndPassword(email, password)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success, store the user's details and load the profile
                            Log.e(TAG, "signInWithEmail:success");
                            // On success the dialog stays up, and retrieveUserData dismisses it
                            // once the profile read ends.
                            FirebaseUser user = mAuth.getCurrentUser();
                            mySharedPreferencesData.setEmail("" + user.getEmail());
                            mySharedPreferencesData.setPhone("" + user.getPhoneNumber());
                            retrieveUserData(user.getUid());
                        } else {
                            // If sign in fails, display a message to the user.
                            progressDialog.dismiss();
                            Log.e(TAG, "signInWithEmail:failure", task.getException());
                            Helper.toast(LoginActivity.this,
                                    getString(R.string.auth_fail_due_to)
                                            + task.getException().getMessage(), false);
                        }
                    }
                });
    }

    /**
     * Reads users/<userID> once. On data, fetchData runs and then the dialog closes; on
     * cancellation the dialog just closes and the user stays on this screen.
     */
    private void retrieveUserData(String userID) {
        ValueEventListener postListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                fetchData(userID, snapshot);
                progressDialog.dismiss();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                progressDialog.dismiss();
            }
        };
        database.getReference("users/" + userID).addListenerForSingleValueEvent(postListener);
    }

    private void fetchData(String userID, DataSnapshot dataSnapshot) {
        // The snapshot value is turned into JSON with Gson and reparsed as a JSONObject so fields
        // can be read with typed getters. If the record is absent, the JSON is null, JSONObject
        // rejects it, and the outer catch shows the failure toast without leaving this screen.
        Object document = dataSnapshot.getValue();
        String msg = new Gson().toJson(document);
        Log.e("message", msg + "<<<");
        try {
            JSONObject jsonObject = new JSONObject(msg);
            Log.e("jsonObject", jsonObject.toString() + "<<<");
            // Each field has its own try, so a missing or mistyped field only falls back to its
            // own default. For example, a record holding only color '#ff0000' stores that color,
            // night mode false, an empty initial, user name and display name, and language en.
            try {
                mySharedPreferencesData.setColor(jsonObject.getString("color"));
            } catch (Exception e) {
                mySharedPreferencesData.setColor("#000000");
            }
            try {
                mySharedPreferencesData.setNightMode(jsonObject.getBoolean("isNightMode"));
            } catch (Exception e) {
                mySharedPreferencesData.setNightMode(false);
            }
            try {
                mySharedPreferencesData.setInitial(jsonObject.getString("initial"));
            } catch (Exception e) {
                mySharedPreferencesData.setInitial("");
            }
            try {
                mySharedPreferencesData.setUserName(jsonObject.getString("userName"));
            } catch (Exception e) {
                mySharedPreferencesData.setUserName("");
            }
            try {
                mySharedPreferencesData.setDisplayName(jsonObject.getString("displayName"));
            } catch (Exception e) {
                mySharedPreferencesData.setDisplayName("");
            }
            try {
                // The language is both stored and applied here, so MainActivity opens in the
                // user's saved language.
                mySharedPreferencesData.setLanguage(jsonObject.getString("language"));
                LocaleChanger.setLocale(new Locale(jsonObject.getString("language")));
            } catch (Exception e) {
                mySharedPreferencesData.setLanguage("en");
                LocaleChanger.setLocale(new Locale("en"));
            }
            // The token lookup is asynchronous; it starts before the user ID is saved, and the
            // activity moves on without waiting for the database writes.
            addFcmTokenInSession(userID);
            mySharedPreferencesData.setUserID("" + userID);
            Helper.toast(LoginActivity.this, getString(R.string.login_success), false);
            // Finishing removes the login screen from the back stack, so Back from MainActivity
            // does not return here.
            startActivity(new Intent(LoginActivity.this, MainActivity.class));
            finish();
        } catch (Exception e) {
            Helper.toast(LoginActivity.this, getString(R.string.auth_fail_due_to) + e.getMessage(), false);
        }
    }


    /**
     * Records the device's Firebase instance ID token under session/<userID>, setting
     * currentSession to true and fcm to the token. A failed lookup only logs and writes neither
     * value.
     */
    private void addFcmTokenInSession(String userID) {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            Log.w("FCMToken", "getInstanceId failed", task.getException());
                            return;
                        }
                        // Get new Instance ID token
                        String token = task.getResult().getToken();
                        Log.e("fcm_token_get_login", "Token received");
                        String fcm = token;
                        // An empty token is replaced by a fixed non-empty string before it is
                        // written.
                        if (token.length() < 1) {
                            fcm = "1234567890";
                        }
                        database
                                .getReference("session")
                                .child(userID)
                                .child("currentSession")
                                .setValue(true);
                        database
                                .getReference("session")
                                .child(userID)
                                .child("fcm")
                                .setValue(fcm);

                    }
                });
    }

    @Override
    public void onConfigurationChanged(@NotNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LocaleChanger.onConfigurationChanged();
    }

    /**
     * Like the other activities, this screen applies the LocaleChanger locale at creation and
     * after configuration changes.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleChanger.configureBaseContext(base));
    }

    /**
     * The runtime permissions requested from init: storage read and write, camera and audio
     * recording.
     */
    String[] PERMISSIONS = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO
    };

    // Opens the vendor's auto-start settings screen, if this device has one.
    private void openAutoStartSettings() {
        Intent intent = new Intent();
        String manufacturer = android.os.Build.MANUFACTURER;
        // The lower-cased manufacturer name selects that vendor's settings component; for any
        // other maker the intent gets no component.
        switch (manufacturer.toLowerCase()) {
            case "xiaomi":
                intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
                break;
            case "oppo":
                intent.setComponent(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"));
                break;
            case "vivo":
                intent.setComponent(new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"));
                break;
            case "honor":
                intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"));
                break;
            case "htc":
                intent.setComponent(new ComponentName("com.htc.pitroad", "com.htc.pitroad.landingpage.activity.LandingPageActivity"));
                break;
            case "asus":
                intent.setComponent(new ComponentName("com.asus.mobilemanager", "com.asus.mobilemanager.MainActivity"));
                break;
        }

        // The activity is started only if the package manager resolves it, so a vendor screen
        // missing on this device is skipped, and any exception from launching it is ignored.
        if (getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
            try {
                startActivity(intent);
            } catch (Exception e) {

            }
        }
    }
}
