package com.pelmelin.core.fragments;

import androidx.annotation.Keep;

/**
 * Marks a screen that handles configuration changes itself. While such a fragment is visible,
 * ReadIDActivity does not recreate itself on a rotation.
 */
@Keep
public interface RotatableFragment {
}
