package app.settings;

public class Locales {
    // English is the default strings, Russian the one translation.
    public static final String[] supported = {"en", "ru"};
}
