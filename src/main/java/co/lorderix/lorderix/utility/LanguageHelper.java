/*
 * Persists the chosen language code in Constant.myprefes under SELECTED_LANGUAGE and applies it to
 * a Context. onAttach reads the stored code, falling back to the device or a given language, then
 * setLanguage stores it again and applies it. From API 24 the locale is applied through a new
 * configuration context; older versions update the existing resources in place and return the same
 * context. The code is matched by substring in a fixed order, so earlier checks take priority.
 */
package co.lorderix.lorderix.utility;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.util.Log;

import java.util.Locale;

/**
 * Helper class to manage the language changing.
 */
public class LanguageHelper {
    /**
     * Key in shared preferences to persist the user's selected language
     */
    public static final String SELECTED_LANGUAGE = "Language.Helper.Selected.Language";
    /**
     * Stores an int, unlike the string keys around it.
     */
    public static final String LAST_SYSTEM_LANGUAGE = "Language.Helper.Last.System.Language";

    /**
     * Writes the raw code as given, without mapping it.
     */
    public static void storeSelectedLanguage(Context context, String languageString) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(Constant.myprefes, Context.MODE_PRIVATE);
        SharedPreferences.Editor edt = sharedPreferences.edit();
        edt.putString(SELECTED_LANGUAGE, languageString);
        edt.commit();
    }

    /**
     * Wraps the Context to force a specific Locale.
     *
     * @param context Caller context
     * @param locale  New Locale
     * @return Wrapped context with new Locale
     */
    @TargetApi(24)
    public static Context createLocaleContext(Context context, String locale) {
        // Each test is a substring match: "zh_HK" gives TAIWAN, "zh_CN" or plain "zh" gives CHINA,
        // and an unmatched code such as "de" falls back to English. The three Chinese-region tests
        // must come before the bare "zh" test, or those regions would map to CHINA.
        Configuration configuration = context.getResources().getConfiguration();
        Locale locale1 = null;
        if (locale.contains("zh_TW") || locale.contains("zh_HK") || locale.contains("zh_MO")) {
            locale1 = Locale.TAIWAN;
        } else if (locale.contains("zh_CN") || locale.contains("zh_SG") || locale.contains("zh")) {
            locale1 = Locale.CHINA;
        } else if (locale.contains("en")) {
            locale1 = new Locale("en");
        } else if (locale.contains("es")) {
            locale1 = new Locale("es");
        } else if (locale.contains("vi")) {
            locale1 = new Locale("vi");
        } else if (locale.contains("fr")) {
            locale1 = new Locale("fr");
        } else if (locale.contains("in")) {
            // The code "in" maps to a Locale built from "ID".
            locale1 = new Locale("ID");
        } else if (locale.contains("ja")) {
            locale1 = new Locale("ja");
        } else if (locale.contains("pt")) {
            locale1 = new Locale("pt");
        } else if (locale.contains("hi")) {
            locale1 = new Locale("hi");
        } else if (locale.contains("bn")) {
            locale1 = new Locale("bn");
        } else {
            locale1 = new Locale("en");
        }

        // Below API 24 the configuration is left unchanged, so the returned context keeps the
        // current locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList localeList = new LocaleList(locale1);
            // Also changes the process-wide default locale list, not just the returned context.
            LocaleList.setDefault(localeList);
            configuration.setLocales(localeList);
        }

        return context.createConfigurationContext(configuration);
    }

    @SuppressWarnings("deprecation")
    public static Context applyLocale(Context context, String locale) {
        Locale locale1 = null;

        // Same mapping order as createLocaleContext. Traditional-Chinese regions become
        // Locale("zh", "tw") here, and simplified ones become plain "zh".
        if (locale.contains("zh_TW") || locale.contains("zh_HK") || locale.contains("zh_MO")) {
            locale1 = new Locale("zh", "tw");
        } else if (locale.contains("zh_CN") || locale.contains("zh_SG") || locale.contains("zh")) {
            locale1 = new Locale("zh");
        } else if (locale.contains("en")) {
            locale1 = new Locale("en");
        } else if (locale.contains("es")) {
            locale1 = new Locale("es");
        } else if (locale.contains("vi")) {
            locale1 = new Locale("vi");
        } else if (locale.contains("fr")) {
            locale1 = new Locale("fr");
        } else if (locale.contains("in")) {
            locale1 = new Locale("ID");
        } else if (locale.contains("ja")) {
            locale1 = new Locale("ja");
        } else if (locale.contains("pt")) {
            locale1 = new Locale("pt");
        } else if (locale.contains("hi")) {
            locale1 = new Locale("hi");
        } else if (locale.contains("bn")) {
            locale1 = new Locale("bn");
        } else {
            locale1 = new Locale("en");
        }
        // Sets the JVM default before updating resources, so later Locale.getDefault() calls see
        // the new language.
        Locale.setDefault(locale1);
        Resources resources = context.getResources();
        android.content.res.Configuration configuration = resources.getConfiguration();

        configuration.locale = locale1;

        // Uses the pre-API-24 path and changes the resources of the context passed in, which is
        // why the same context is returned.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());

        return context;
    }

    public static void setApplicationLanguageChanged(Context context, int languageChanged) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(Constant.myprefes, Context.MODE_PRIVATE);
        SharedPreferences.Editor edt = sharedPreferences.edit();
        edt.putInt(LAST_SYSTEM_LANGUAGE, languageChanged);
        edt.commit();

    }

    /**
     * Returns the caller's value when nothing has been stored under LAST_SYSTEM_LANGUAGE.
     */
    public static int getApplicationLanguageChanged(Context context, int languageChanged) {
        return context.getSharedPreferences(Constant.myprefes, Context.MODE_PRIVATE).getInt(LAST_SYSTEM_LANGUAGE, languageChanged);
    }

    /**
     * Set the app's language.
     *
     * @param context Caller context
     */
    public static Context onAttach(Context context) {
        // With no stored choice, the device language, for example "en", is both applied and stored
        // by setLanguage.
        String lang = getPersistedData(context, Locale.getDefault().getLanguage());
        Log.i("Language", lang);

        return setLanguage(context, lang);
    }

    /**
     * Set the app's language.
     *
     * @param context         Caller context
     * @param defaultLanguage Language to fallback if there is no persisted choice
     */
    public static Context onAttach(Context context, String defaultLanguage) {
        String lang = getPersistedData(context, defaultLanguage);
        return setLanguage(context, lang);
    }

    /**
     * Get the persisted language
     *
     * @param context         Caller context
     * @param defaultLanguage Language to use if there is no persisted choice
     * @return The persisted language
     */
    public static String getPersistedData(Context context, String defaultLanguage) {
        SharedPreferences preferences = context.getSharedPreferences(Constant.myprefes, Context.MODE_PRIVATE);
        return preferences.getString(SELECTED_LANGUAGE, defaultLanguage);
    }


    /**
     * Set and persist the app's language.
     *
     * @param context  Caller context
     * @param language Abbreviate language string
     * @return Possibly wrapped context
     */
    public static Context setLanguage(Context context, String language) {
        // Storing happens on every call, so onAttach rewrites the saved language even when it has
        // not changed.
        storeSelectedLanguage(context, language);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return createLocaleContext(context, language);
        }

        return applyLocale(context, language);
    }

    /**
     * Set the app's language only
     *
     * @param context  Caller context
     * @param language Abbreviate language string
     * @return Possibly wrapped context
     */
    public static Context applyLanguage(Context context, String language) {

        // Applies the locale without storing it, so the next onAttach still uses the saved choice.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return createLocaleContext(context, language);
        }

        return applyLocale(context, language);
    }

    public static void storePreviousLanguage(Context context, String language) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(Constant.myprefes, Context.MODE_PRIVATE);
        SharedPreferences.Editor edt = sharedPreferences.edit();
        edt.putString("PreviousLanguage", language);
        edt.commit();
    }

    /**
     * Maps the persisted language to the code used for resources.
     *
     * @param context Caller context
     * @return The language code
     */
    public static String getLanguage(Context context) {
        // Returns a resource-qualifier style code: "zh_HK" gives "zh-rTW" and "in" gives "id".
        // Unlike the locale methods, an unmatched value is returned unchanged rather than turned
        // into "en".
        String deviceLocale = Locale.getDefault().getLanguage();

        String appLanguage = getPersistedData(context, deviceLocale);
        if (appLanguage.contains("zh_TW") || appLanguage.contains("zh_HK") || appLanguage.contains("zh_MO")) {
            appLanguage = "zh-rTW";
        } else if (appLanguage.contains("zh_CN") || appLanguage.contains("zh_SG") || appLanguage.contains("zh")) {
            appLanguage = "zh";
        } else if (appLanguage.contains("en")) {
            appLanguage = "en";
        } else if (appLanguage.contains("es")) {
            appLanguage = "es";
        } else if (appLanguage.contains("vi")) {
            appLanguage = "vi";
        } else if (appLanguage.contains("fr")) {
            appLanguage = "fr";
        } else if (appLanguage.contains("in")) {
            appLanguage = "id";
        } else if (appLanguage.contains("ja")) {
            appLanguage = "ja";
        } else if (appLanguage.contains("pt")) {
            appLanguage = "pt";
        } else if (appLanguage.contains("hi")) {
            appLanguage = "hi";
        } else if (appLanguage.contains("bn")) {
            appLanguage = "bn";
        }
        return appLanguage;
    }

    /**
     * Returns "" when no previous language has been stored.
     */
    public static String getPreviousLanguage(Context context) {
        return context.getSharedPreferences(Constant.myprefes, Context.MODE_PRIVATE).getString("PreviousLanguage", "");

    }


}
