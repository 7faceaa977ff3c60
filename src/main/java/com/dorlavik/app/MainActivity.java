/*
 * Hosts the group list under a top bar whose password control opens the password-change screen.
 * onCreate inflates the layout, wires the control in init, and adds ChatFragment to frameContainer
 * only on first creation. attachBaseContext and onConfigurationChanged both go through
 * LocaleChanger, so this screen's resources follow the app's chosen language rather than the
 * system one.
 */
package com.dorlavik.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;

import com.dorlavik.app.fragment.ChatFragment;
import com.franmontiel.localechanger.LocaleChanger;

/**
 * Main screen: a top bar with the app name and a control for changing the password, over the
 * group list (ChatFragment).
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    AppCompatTextView txtChangePassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // init must run after setContentView, because findViewById only finds views in the
        // inflated layout.
        init();
        // After a recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frameContainer, new ChatFragment())
                    .commit();
        }
    }

    private void init() {
        txtChangePassword = findViewById(R.id.txtChangePassword);
        txtChangePassword.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Compared by identity: this activity listens to this one view only.
        if (view == txtChangePassword) {
            startActivity(new Intent(MainActivity.this, ChangePasswordActivity.class));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LocaleChanger.onConfigurationChanged();
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wrapping the base context before the activity uses it makes every resource load in the
        // locale LocaleChanger holds.
        super.attachBaseContext(LocaleChanger.configureBaseContext(base));
    }
}
