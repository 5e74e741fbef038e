package com.garnevo.skewer.locale;

import android.support.annotation.NonNull;

import java.util.Locale;

public class LocaleCompat {

    private LocaleCompat() {
    }

    /**
     * The BCP 47 tag of the locale, e.g. "ja-JP".
     */
    @NonNull
    public static String toLanguageTag(@NonNull Locale locale) {
        return locale.toLanguageTag();
    }
}
