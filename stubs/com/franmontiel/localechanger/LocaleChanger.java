// Stand-in for LocaleChanger (com.franmontiel.localechanger.LocaleChanger): keeps the app's chosen locale among the
// supported ones in SharedPreferences ("locale_changer"), makes it the default locale and the locale of the application's
// resources, and gives activities a base context configured with it (strings and layout direction follow it).
package com.franmontiel.localechanger;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocaleChanger {
    private static final String PREFS = "locale_changer";
    private static final String KEY_LOCALE = "locale";

    private static Context appContext;
    private static List<Locale> supportedLocales;
    private static Locale current;

    /** Restores the locale chosen before if it is supported, else uses the first supported locale. */
    public static void initialize(Context context, List<Locale> locales) {
        appContext = context.getApplicationContext();
        supportedLocales = new ArrayList<>(locales);
        String saved = prefs().getString(KEY_LOCALE, null);
        Locale restored = saved != null ? Locale.forLanguageTag(saved) : null;
        current = supportedLocales.contains(restored) ? restored : supportedLocales.get(0);
        apply();
    }

    public static void setLocale(Locale locale) {
        current = locale;
        prefs().edit().putString(KEY_LOCALE, locale.toLanguageTag()).apply();
        apply();
    }

    public static Locale getLocale() {
        return current;
    }

    /** Returns base configured with the current locale, or base itself before initialize. */
    public static Context configureBaseContext(Context base) {
        if (current == null) {
            return base;
        }
        return base.createConfigurationContext(configured(base.getResources().getConfiguration()));
    }

    /** A configuration change resets the application's resources to the system locale: apply ours again. */
    public static void onConfigurationChanged() {
        apply();
    }

    private static SharedPreferences prefs() {
        return appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static Configuration configured(Configuration base) {
        Configuration configuration = new Configuration(base);
        configuration.setLocale(current);
        configuration.setLayoutDirection(current);
        return configuration;
    }

    @SuppressWarnings("deprecation")
    private static void apply() {
        Locale.setDefault(current);
        Resources resources = appContext.getResources();
        resources.updateConfiguration(configured(resources.getConfiguration()), resources.getDisplayMetrics());
    }
}
