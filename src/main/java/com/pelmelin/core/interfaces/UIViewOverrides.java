package com.pelmelin.core.interfaces;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.pelmelin.core.results.Screen;

/**
 * Set on UIResources by the host to replace SDK views. ReadIDViewDecorator puts the returned view
 * in the header container of each screen; null leaves the container as it is.
 */
@Keep
public interface UIViewOverrides {
    @Nullable
    View getHeaderOverride(ViewGroup container, Screen screen);
}
