/*
 * Checks the registration form, creates a Firebase Authentication account from the user name, then
 * writes the profile map to the Realtime Database and closes. onClick validates the fields in
 * order and checks the network. register creates the account and builds the map, and saveProfile
 * stores it. The progress dialog shared by these steps opens at the start of register and is
 * dismissed on each outcome: a failed sign-up, or either result of the database write.
 */
package com.dorlavik.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;

import com.dorlavik.app.utils.ApplicationGlobles;
import com.dorlavik.app.utils.Helper;
import com.dorlavik.app.utils.MySharedPreferencesData;
import com.franmontiel.localechanger.LocaleChanger;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Creates an account (user name, display name, password) and its profile under users/<uid>,
 * then returns to the sign-in screen. No plan is granted: packageId and expiration stay unset.
 */
public class RegisterActivity extends AppCompatActivity implements View.OnClickListener {
    // A new user's colour is picked from these by the user name, so it is the same on every device.
    private static final String[] COLORS = {"#1E5AA8", "#D32F2F", "#2E7D32", "#6A1B9A", "#EF6C00", "#00838F"};
    AppCompatEditText edtUserName, edtDisplayName, edtPassword, edtCPassword;
    TextView btnRegister;
    /**
     * Both are set once in init from the default Firebase instances and used by register and
     * saveProfile.
     */
    private FirebaseAuth mAuth;
    private FirebaseDatabase database;
    /**
     * Not cancellable, so the user cannot close it while a request is pending; only a callback
     * dismisses it.
     */
    ProgressDialog progressDialog;
    /**
     * Supplies the stored language that is copied into the new profile.
     */
    MySharedPreferencesData mySharedPreferencesData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        init();
    }

    private void init() {
        mAuth = FirebaseAuth.getInstance();
        database = FirebaseDatabase.getInstance();
        mySharedPreferencesData = new MySharedPreferencesData(RegisterActivity.this);
        edtUserName = findViewById(R.id.edtUserName);
        edtDisplayName = findViewById(R.id.edtDisplayName);
        edtPassword = findViewById(R.id.edtPassword);
        edtCPassword = findViewById(R.id.edtCPassword);
        btnRegister = findViewById(R.id.btnRegister);
        btnRegister.setOnClickListener(this);
        progressDialog = new ProgressDialog(RegisterActivity.this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.plz_wait));
    }

    @Override
    public void onClick(View view) {
        if (view == btnRegister) {
            // Values are used exactly as typed; the checks below only reject empty text.
            String userName = edtUserName.getText().toString();
            String displayName = edtDisplayName.getText().toString();
            String pwd = edtPassword.getText().toString();
            String cPwd = edtCPassword.getText().toString();
            // Checks run in form order and return at the first failure, so one tap shows one
            // toast; e.g. an empty display name with mismatched passwords shows only the
            // display-name message.
            if (TextUtils.isEmpty(userName)) {
                Helper.toast(RegisterActivity.this, getString(R.string.enter_email_address), true);
                return;
            }
            if (TextUtils.isEmpty(displayName)) {
                Helper.toast(RegisterActivity.this, getString(R.string.reg_enter_display_name), true);
                return;
            }
            if (TextUtils.isEmpty(pwd)) {
                Helper.toast(RegisterActivity.this, getString(R.string.enter_pwd), true);
                return;
            }
            // Covers both an empty confirmation and different text; e.g. "abc" against "abd" stops
            // here.
            if (TextUtils.isEmpty(cPwd) || !cPwd.equals(pwd)) {
                Helper.toast(RegisterActivity.this, getString(R.string.pwd_npwd_same), true);
                return;
            }
            // Offline taps get a short toast and never reach Firebase.
            if (ApplicationGlobles.isConnectingToInternet(this)) {
                register(userName, displayName, pwd);
            } else {
                Helper.toast(RegisterActivity.this, getString(R.string.check_connection), false);
            }
        }
    }

    private void register(String userName, String displayName, String pwd) {
        progressDialog.show();
        String email = userName + "@accounts.example";
        mAuth.createUserWithEmailAndPassword(email, pwd)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // The new account's uid keys the profile node, so the record's path
                            // and its "uid" field both match the signed-in user.
                            String uid = task.getResult().getUser().getUid();
                            Map<String, Object> user = new HashMap<>();
                            user.put("uid", uid);
                            user.put("userName", userName);
                            user.put("displayName", displayName);
                            user.put("email", email);
                            // floorMod keeps the index in 0..5 even for a negative hash; e.g.
                            // hashCode -7 gives floorMod(-7, 6) = 5, where -7 % 6 would give -1
                            // and throw.
                            user.put("color", COLORS[Math.floorMod(userName.hashCode(), COLORS.length)]);
                            // displayName passed the empty check in onClick, so substring(0, 1)
                            // has a character; Locale.ENGLISH keeps the uppercase independent of
                            // device locale, e.g. "i" stays "I" under Turkish.
                            user.put("initial", displayName.substring(0, 1).toUpperCase(Locale.ENGLISH));
                            user.put("language", mySharedPreferencesData.getLanguage());
                            // The dialog stays up through this second request; saveProfile
                            // dismisses it.
                            saveProfile(uid, user);
                        } else {
                            // On a failed sign-up nothing is written to the database.
                            progressDialog.dismiss();
                            Helper.toast(RegisterActivity.this, getString(R.string.auth_fail_due_to)
                                    + task.getException().getMessage(), false);
                        }
                    }
                });
    }

    private void saveProfile(String uid, Map<String, Object> user) {
        // setValue replaces the whole node at users/<uid> with this map.
        database.getReference("users/" + uid).setValue(user)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // Dismissed before branching, so both outcomes end with the dialog closed.
                        progressDialog.dismiss();
                        if (task.isSuccessful()) {
                            Helper.toast(RegisterActivity.this, getString(R.string.reg_account_created), true);
                            // Closes only on success; on failure the form keeps its values for
                            // another try.
                            finish();
                        } else {
                            Helper.toast(RegisterActivity.this, getString(R.string.auth_fail_due_to)
                                    + task.getException().getMessage(), false);
                        }
                    }
                });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LocaleChanger.onConfigurationChanged();
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Loads this screen's resources in the locale LocaleChanger holds.
        super.attachBaseContext(LocaleChanger.configureBaseContext(base));
    }
}
