/*
 * Immutable base holder for one UIResources value; subclasses in this package add page type or NFC
 * location data on top of it.
 */
package com.pelmelin.core.viewmodels;

import androidx.annotation.Keep;

import com.pelmelin.core.configuration.UIResources;

@Keep
public class AnimationViewData {
    private final UIResources uiResources;

    public AnimationViewData(UIResources uiResources) {
        this.uiResources = uiResources;
    }

    public final UIResources getUiResources() {
        return uiResources;
    }
}
