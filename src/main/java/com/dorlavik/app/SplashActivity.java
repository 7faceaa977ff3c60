/*
 * Sends the launch to the main screen or the sign-in screen, depending on whether a user id is
 * saved in preferences, then finishes. It sets no layout, so nothing of its own is drawn. Calling
 * finish removes it from the back stack, so Back from the next screen does not return here.
 */
package com.dorlavik.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dorlavik.app.utils.MySharedPreferencesData;
import com.franmontiel.localechanger.LocaleChanger;

/**
 * Launcher: opens the main screen when a user id is stored, else the sign-in screen.
 */
public class SplashActivity extends AppCompatActivity {
    MySharedPreferencesData mySharedPreferencesData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        mySharedPreferencesData = new MySharedPreferencesData(SplashActivity.this);
        // Any non-empty saved id counts as signed in; the id is not checked against the server
        // here.
        if (mySharedPreferencesData.getUserID().length() > 0) {
            startActivity(new Intent(SplashActivity.this, MainActivity.class));
        } else {
            startActivity(new Intent(SplashActivity.this, LoginActivity.class));
        }
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LocaleChanger.onConfigurationChanged();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleChanger.configureBaseContext(base));
    }
}
