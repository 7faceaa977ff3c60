/*
 * Lets a signed-in user change their Firebase password. A click on the change button checks the
 * three fields and then connectivity. It then re-authenticates the current user with the email
 * saved in MySharedPreferencesData and the old password, and only on success updates the password
 * and closes the screen. The Firebase user is captured once in init, and the loader overlay stays
 * visible across the two chained requests. The locale hooks keep the screen in the language chosen
 * through LocaleChanger.
 */
package com.dorlavik.app;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.dorlavik.app.utils.ApplicationGlobles;
import com.dorlavik.app.utils.Helper;
import com.dorlavik.app.utils.MySharedPreferencesData;
import com.franmontiel.localechanger.LocaleChanger;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

public class ChangePasswordActivity extends AppCompatActivity implements  View.OnClickListener {
    private final String TAG = this.getClass().getName();
    private AppCompatImageView imgBack;
    private AppCompatTextView txtBack;
    private AppCompatTextView txtGroupName;
    private AutoCompleteTextView txtBackCopy;
    private AppCompatImageView imgMore;
    private RelativeLayout relLoader;
    private ProgressBar progressBar;
    private RelativeLayout relativeLayout;
    private LinearLayout linLogo;
    private RelativeLayout relContent;
    private AppCompatEditText edtPassword, edtNewPassword, edtCNewPassword;
    private TextView btnChange;
    MySharedPreferencesData mySharedPreferencesData;


    /**
     * Binds views and captures the current Firebase user. It must run after setContentView,
     * because findViewById searches that layout, and before any click, because changePassword
     * reads user and the preferences object.
     */
    private void init(){
        user = FirebaseAuth.getInstance().getCurrentUser();
        mySharedPreferencesData = new MySharedPreferencesData(ChangePasswordActivity.this);
        imgBack = findViewById(R.id.imgBack);
        txtBack = findViewById(R.id.txtBack);
        txtGroupName = findViewById(R.id.txtGroupName);
        txtBackCopy = findViewById(R.id.txtBackCopy);
        imgMore = findViewById(R.id.imgMore);
        relLoader = findViewById(R.id.relLoader);
        progressBar = findViewById(R.id.progressBar);
        relativeLayout = findViewById(R.id.relativeLayout);
        linLogo = findViewById(R.id.linLogo);
        relContent = findViewById(R.id.relContent);
        edtPassword = findViewById(R.id.edtPassword);
        edtNewPassword = findViewById(R.id.edtNewPassword);
        edtCNewPassword = findViewById(R.id.edtCNewPassword);
        btnChange = findViewById(R.id.btnChange);
        // The back image, back text and change button all share this activity as their listener,
        // and onClick tells them apart by object identity.
        btnChange.setOnClickListener(this);
        imgBack.setOnClickListener(this);
        txtBack.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        init();
    }

    @Override
    public void onClick(View view) {

        if (view == imgBack || view == txtBack) {
                finish();
        } else if (view == btnChange) {
                String newPwd = edtNewPassword.getText().toString();
                String cnewPwd = edtCNewPassword.getText().toString();
                String pwd = edtPassword.getText().toString();
                // Checks run in order and stop at the first failure, so only one toast shows:
                // empty old password, then empty new password, then a missing or mismatched
                // confirmation. For example, a new password 'abc' confirmed as 'abd' passes the
                // first two checks and shows the mismatch message.
                if (TextUtils.isEmpty(pwd)){
                    Helper.toast(ChangePasswordActivity.this, getString(R.string.plz_entr_valid_old_pwd), true);
                    return;
                }
                if (TextUtils.isEmpty(newPwd)){
                    Helper.toast(ChangePasswordActivity.this, getString(R.string.plz_entr_valid_new_pwd), true);
                    return;
                }
                if (TextUtils.isEmpty(cnewPwd) || !cnewPwd.equals(newPwd)){
                    Helper.toast(ChangePasswordActivity.this, getString(R.string.pwd_npwd_same), true);
                    return;
                }
                // Connectivity is tested before any Firebase call, so an offline user gets a
                // message instead of a loader waiting on the network.
                if (ApplicationGlobles.isConnectingToInternet(this)) {
                    changePassword(pwd, newPwd);
                } else {
                    Helper.toast(ChangePasswordActivity.this, getString(R.string.check_connection), false);
                }
            }
    }
    /**
     * Set in init from FirebaseAuth and used by both chained requests in changePassword.
     */
    FirebaseUser user;

    private void changePassword(String oldPwd, String newPwd) {
        // Shown before the asynchronous work starts; each completion path below hides it again.
        relLoader.setVisibility(View.VISIBLE);
        // Re-authenticate with the stored email and the old password before updating it.
        AuthCredential credential = EmailAuthProvider.getCredential(mySharedPreferencesData.getEmail(), oldPwd);

        user.reauthenticate(credential)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // updatePassword is issued only after re-authentication succeeds, since
                        // Firebase can refuse a password change for a session that signed in too
                        // long ago.
                        if (task.isSuccessful()){
                            user.updatePassword(newPwd)
                                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {
                                            if (task.isSuccessful()){
                                                Helper.toast(ChangePasswordActivity.this,
                                                        getString(R.string.pwd_successfly_updtd), true);
                                                finish();
                                            } else {
                                                // On failure the Firebase exception message is shown
                                                // and the screen stays open so the user can retry.
                                                Helper.toast(ChangePasswordActivity.this,
                                                        ""+task.getException().getMessage(), true);
                                            }
                                            relLoader.setVisibility(View.GONE);
                                        }
                                    });
                        } else {
                            // A failed re-authentication, such as a wrong old password, ends here
                            // without attempting the update.
                            relLoader.setVisibility(View.GONE);
                            Helper.toast(ChangePasswordActivity.this,
                                    ""+task.getException().getMessage(), true);
                        }
                    }
                });
    }

    /**
     * Reapplies the LocaleChanger locale after a system configuration change, so the screen keeps
     * the chosen language rather than the device one.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LocaleChanger.onConfigurationChanged();
    }

    /**
     * Wraps the base context with LocaleChanger so resources resolve in the chosen locale, drawn
     * from those registered in ApplicationClass.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleChanger.configureBaseContext(base));
    }
}
