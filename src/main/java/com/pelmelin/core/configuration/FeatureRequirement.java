package com.pelmelin.core.configuration;

import androidx.annotation.Keep;

/**
 * Whether a page feature (MRZ, face image, QR code) must be found or is only looked for.
 */
@Keep
public enum FeatureRequirement {
    REQUIRED,
    PREFERRED
}
