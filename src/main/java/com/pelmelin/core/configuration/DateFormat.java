package com.pelmelin.core.configuration;

import androidx.annotation.Keep;

/**
 * Order of day, month and year in shown dates. The name is the pattern itself: FormatUtils and the manual input screens read the letter positions from it.
 */
@Keep
public enum DateFormat {
    DDMMYY,
    YYMMDD
}
