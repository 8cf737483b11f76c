/*
 * Relative layout that sizes itself from the available width and the screen orientation, forcing a
 * box with a 3:4 width-to-height ratio. It hands that size to each AnimatableObject child before
 * the normal measuring runs.
 */
package com.pelmelin.core.animations;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.core.view.ViewGroupKt;

import java.util.Iterator;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.math.MathKt;

public final class InstructionViewCanvas extends RelativeLayout {
    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public InstructionViewCanvas(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0, 4, (DefaultConstructorMarker) null);
    }

    public InstructionViewCanvas(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    // Default-argument constructor: bit 2 drops the attribute set, bit 4 the style attribute
    public InstructionViewCanvas(Context context, AttributeSet attributeSet, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? null : attributeSet, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    private final int dpToPx(Context context, int dp) {
        // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so dp is scaled by the display density and then
        // truncated to an int.
        return (int) TypedValue.applyDimension(1, (float) dp, context.getResources().getDisplayMetrics());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        double ratio;
        int portrait;
        // A configuration orientation of 1 means portrait; any other value takes the landscape
        // branch.
        if (getContext().getResources().getConfiguration().orientation == 1) {
            portrait = 1;
        } else {
            portrait = 0;
        }
        int size = View.MeasureSpec.getSize(widthMeasureSpec);
        // Canvas takes a share of the available width, smaller on wide landscape screens
        if (portrait != 0) {
            ratio = 0.75d;
        } else {
            Context context = getContext();
            // Example at density 2: 860 dp is 1720 px, so a 1600 px width uses 0.275 and gives 440
            // px, while a 2000 px width uses 0.4 and gives 800 px.
            if (size <= dpToPx(context, 860)) {
                ratio = 0.275d;
            } else {
                ratio = 0.4d;
            }
        }
        int width = MathKt.roundToInt(((double) size) * ratio);
        // Height is the width divided by 0.75, so 440 becomes 587 after rounding. In portrait a
        // 1000 px width gives a 750 by 1000 box.
        int height = MathKt.roundToInt(((float) width) / 0.75f);
        Iterator<View> iterator = ViewGroupKt.getChildren(this).iterator();
        while (iterator.hasNext()) {
            View child = iterator.next();
            if (child instanceof AnimatableObject) {
                ((AnimatableObject) child).setInstructionCanvasSize(width, height);
            }
        }
        // Both specs are EXACTLY, and the incoming width mode and the height spec are ignored, so
        // the parent cannot change this box.
        super.onMeasure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
    }
}
