package com.pelmelin.core.configuration;

import androidx.annotation.Keep;

/**
 * How much VIZ data the VIZ result screen lists; NONE leaves the data out (VizFlowPolicy).
 */
@Keep
public enum VIZResultDataMode {
    ALL,
    NONE
}
