/*
 * Applies the app language and formats text in it. loadSavedLocale reads the "locale" key from the
 * same "settings" preferences file and passes it through setLocale. setLocale accepts only
 * languages in the supported list. The formatting helpers read the default locale at call time, so
 * they follow setLocale.
 */
package app.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.talvenix.multtable.Program;

import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Locale;

import app.settings.Locales;

public class LocaleUtils {

    /**
     * Applies the locale to the default and to the app resources; a language that is not
     * supported is ignored.
     */
    public static void setLocale(Locale locale, String[] supported) {
        // The check compares only the language code, so a locale with a region still passes on its
        // language.
        if (!Arrays.asList(supported).contains(locale.getLanguage()))
            return;
        Locale.setDefault(locale);
        Resources res = Program.getAppContext().getResources();
        Configuration config = res.getConfiguration();
        config.setLocale(locale);
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    public static void loadSavedLocale(Context context) {
        String saved = context.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("locale", null);
        // When nothing is saved, the current locale is left unchanged.
        if (saved != null)
            setLocale(new Locale(saved), Locales.supported);
    }

    public static String formatString(String format, Object... args) {
        return String.format(Locale.getDefault(), format, args);
    }

    /**
     * This uses the default locale's number format, for example its grouping separators.
     */
    public static String formatNumber(int number) {
        return NumberFormat.getInstance().format(number);
    }
}
