/*
 * Reads and writes the chosen index in the "language" preferences file, and turns an index into a
 * Locale for the configuration context that activities use as their base. The static current index
 * only mirrors the last call and is never read back from storage.
 */
package com.synerel;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * 多语言: the app language is saved as its index in R.array.language (0 follows the system, 1 English,
 * 2 simplified Chinese) and applied to each context that attachBaseContext wraps.
 */
public final class ChangeLanguageHelper {
    private static final String PREFS = "language";
    private static final String KEY_LANGUAGE = "app_language";
    private static int sCurrentLanguage;

    private ChangeLanguageHelper() {
    }

    private static Locale toLocale(int language) {
        switch (language) {
            case 1:
                return Locale.ENGLISH;
            case 2:
                return Locale.SIMPLIFIED_CHINESE;
            default:
                // Index 0 and any unknown index follow the first system locale.
                return Resources.getSystem().getConfiguration().getLocales().get(0);
        }
    }

    public static int getAppLanguage(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(KEY_LANGUAGE, 0);
    }

    /**
     * The language last applied or chosen in this process.
     */
    public static int getCurrentLanguage() {
        return sCurrentLanguage;
    }

    public static Context attachBaseContext(Context base, int language) {
        sCurrentLanguage = language;
        // Copies the configuration so the base context's own one is left unchanged.
        Configuration config = new Configuration(base.getResources().getConfiguration());
        config.setLocale(toLocale(language));
        return base.createConfigurationContext(config);
    }

    /**
     * Saves the choice; screens show it once they are recreated.
     */
    public static void changeAppLanguage(Context context, int language) {
        // apply writes in the background, but getAppLanguage already sees the new value.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(KEY_LANGUAGE, language).apply();
        sCurrentLanguage = language;
    }
}
