package com.pelmelin.core.configuration;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.util.Locale;

/**
 * Language that will be used in our SDK screens. By default English is used.
 */
@Keep
public enum Language {
    EN, NL, ES, FR;

    @NonNull
    public Locale getLocale() {
        // Language-only locales with no country. EN and any unmatched value fall through to
        // English, the stated default.
        switch (this) {
            case NL:
                return new Locale("nl");
            case FR:
                return new Locale("fr");
            case ES:
                return new Locale("es");
            case EN:
            default:
                return new Locale("en");
        }
    }
}
