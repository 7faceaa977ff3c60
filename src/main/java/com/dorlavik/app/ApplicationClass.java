/*
 * Sets up process-wide libraries once at startup. It initializes the AndroidNetworking client and
 * registers English and Arabic as the locales LocaleChanger may switch between, which every
 * activity's locale hooks rely on.
 */
package com.dorlavik.app;

import androidx.multidex.MultiDexApplication;

import com.androidnetworking.AndroidNetworking;
import com.franmontiel.localechanger.LocaleChanger;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ApplicationClass extends MultiDexApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        AndroidNetworking.initialize(getApplicationContext());
        List<Locale> locales = Arrays.asList(
                new Locale("en"),
                new Locale("ar")
        );

        LocaleChanger.initialize(getApplicationContext(), locales);
    }
}
