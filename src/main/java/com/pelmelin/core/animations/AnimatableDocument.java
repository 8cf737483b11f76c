/*
 * Abstract document base over AnimatableObject that adds no behaviour of its own. Its four
 * constructors only settle the optional arguments and hand context, attribute set and style
 * attribute unchanged to the superclass.
 */
package com.pelmelin.core.animations;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Keep;

import kotlin.jvm.internal.DefaultConstructorMarker;

@Keep
public abstract class AnimatableDocument extends AnimatableObject {
    public AnimatableDocument(Context context) {
        this(context, (AttributeSet) null, 0, 6, (DefaultConstructorMarker) null);
    }

    public AnimatableDocument(Context context, AttributeSet attributeSet) {
        // Mask 4 clears only the style attribute, so the given attribute set reaches the
        // superclass together with style 0.
        this(context, attributeSet, 0, 4, (DefaultConstructorMarker) null);
    }

    public AnimatableDocument(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    // Default-argument constructor: bit 2 drops the attribute set, bit 4 the style attribute
    public AnimatableDocument(Context context, AttributeSet attributeSet, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? null : attributeSet, (mask & 4) != 0 ? 0 : defStyleAttr);
    }
}
