/*
 * Card-shaped variant of AnimatableDocument whose constructors all lead into the three-argument
 * one. That constructor runs the superclass setup and then passes 0.43 to
 * setInitialImageWidthPercentage.
 */
package com.pelmelin.core.animations;

import android.content.Context;
import android.util.AttributeSet;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class AnimatableCard extends AnimatableDocument {
    public AnimatableCard(Context context) {
        // Mask 6 sets bits 2 and 4, so the chain ends with a null attribute set and style 0.
        this(context, (AttributeSet) null, 0, 6, (DefaultConstructorMarker) null);
    }

    public AnimatableCard(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0, 4, (DefaultConstructorMarker) null);
    }

    public AnimatableCard(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        setInitialImageWidthPercentage(0.43f);
    }

    // Default-argument constructor: bit 2 drops the attribute set, bit 4 the style attribute
    public AnimatableCard(Context context, AttributeSet attributeSet, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? null : attributeSet, (mask & 4) != 0 ? 0 : defStyleAttr);
    }
}
