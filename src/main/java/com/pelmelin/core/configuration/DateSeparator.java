package com.pelmelin.core.configuration;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

/**
 * Character put between day, month and year in shown dates. FormatUtils.formatDate joins the date
 * parts with toString(), so toString() gives the separator itself.
 */
@Keep
public enum DateSeparator {
    HYPHENS("-");

    private final String separator;

    DateSeparator(final String separator) {
        this.separator = separator;
    }

    @NonNull
    @Override
    public String toString() {
        return separator;
    }
}
