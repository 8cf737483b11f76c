/*
 * Shows a text view's text turned 90 degrees clockwise so it reads from top to bottom. onMeasure
 * lays the text out against swapped size limits and then swaps the measured size, and onDraw
 * rotates the canvas so the laid-out text fills those swapped bounds.
 */
package com.pelmelin.mrz.components;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public final class VerticalTextView extends AppCompatTextView {

    public VerticalTextView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public VerticalTextView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    /**
     * Draws the Layout directly instead of calling super, so the text colour and drawable state
     * are copied onto the paint here first.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        TextPaint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        paint.drawableState = getDrawableState();
        canvas.save();
        // Moving to the right edge and then rotating clockwise makes the text's top edge run down
        // the view's right side.
        canvas.translate((float) getWidth(), 0.0f);
        canvas.rotate(90.0f);
        canvas.translate((float) getCompoundPaddingLeft(), (float) getExtendedPaddingTop());
        getLayout().draw(canvas);
        canvas.restore();
    }

    // Measures with swapped dimensions because the text is drawn rotated by 90 degrees
    @Override
    protected void onMeasure(int i, int i2) {
        super.onMeasure(i2, i);
        // For example, text measured as 200 wide and 40 tall makes the view report 40 wide and 200
        // tall.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }
}
