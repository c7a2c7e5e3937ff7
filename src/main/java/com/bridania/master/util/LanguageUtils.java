package com.bridania.master.util;

import java.util.Locale;

public class LanguageUtils {

    /**
     * The language code of the device's language, e.g. "en", for localized content.
     */
    public static String getBestMatchLanguage() {
        // Only the language, without region: "en" for both en-US and en-GB.
        return Locale.getDefault().getLanguage();
    }
}
