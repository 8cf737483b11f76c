/*
 * Adds a PageType to the base animation data. The value is set once at construction and returned
 * unchanged by getPageType.
 */
package com.pelmelin.core.viewmodels;

import androidx.annotation.Keep;

import com.pelmelin.core.configuration.PageType;
import com.pelmelin.core.configuration.UIResources;

@Keep
final public class VIZAnimationViewData extends AnimationViewData {
    private final PageType pageType;

    public VIZAnimationViewData(UIResources uiResources, PageType pageType) {
        super(uiResources);
        this.pageType = pageType;
    }

    public final PageType getPageType() {
        return pageType;
    }
}
