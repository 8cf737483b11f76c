/*
 * Enum of three session error kinds, kept by name through @Keep.
 */
package com.pelmelin.core.utils;

import androidx.annotation.Keep;

@Keep
public enum SessionError {
    COMMIT,
    RETRIEVE,
    DOWNLOAD_IMAGES
}
