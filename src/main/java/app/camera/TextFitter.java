/*
 * Sizes a TextView's text as large as will fit its box. fitText splits the text on newlines and
 * binary-searches sizes between 2 and 128 pixels using a copy of the view's paint. A size is
 * rejected when the widest line or the laid-out height reaches the padded width or height. Once
 * the range is within half a pixel, the largest accepted size is applied and the text is centred.
 * Non-positive sizes and null or empty text leave the view unchanged.
 */
package app.camera;

import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class TextFitter {
    public static final TextFitter instance = new TextFitter();

    private TextFitter() {
    }

    private final float measureHeight(String text, int width, TextView textView, TextPaint paint) {
        // Wraps at the content width with the view's line spacing and no font padding, so wrapped
        // lines add to the height.
        StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL, textView.getLineSpacingMultiplier(), textView.getLineSpacingExtra(), false);
        return layout.getHeight();
    }

    private final float maxLineWidth(List<String> list, Paint paint) {
        Iterator<String> it = list.iterator();
        // fitText never reaches this, since splitting non-empty text yields at least one line.
        if (!it.hasNext()) {
            throw new NoSuchElementException();
        }
        float maxWidth = paint.measureText(it.next());
        while (it.hasNext()) {
            maxWidth = Math.max(maxWidth, paint.measureText(it.next()));
        }
        return maxWidth;
    }

    public final void fitText(TextView textView, String text, int viewWidth, int viewHeight) {
        Intrinsics.checkNotNullParameter(textView, "textView");
        if (viewWidth > 0 && viewHeight > 0 && text != null && text.length() != 0) {
            int maxWidth = viewWidth - textView.getPaddingLeft() - textView.getPaddingRight();
            int maxHeight = viewHeight - textView.getPaddingTop() - textView.getPaddingBottom();
            // A copy, so probing sizes does not alter the view's own paint.
            TextPaint testPaint = new TextPaint(textView.getPaint());
            String[] delimiters = {"\n"};
            List list = StringsKt.split(text, delimiters, false, 0);
            float min = 2.0f;
            float max = 128.0f;
            // Binary search for the largest text size that still fits
            while (max - min > 0.5f) {
                // Example: the first probe is 65; if it fits, min becomes 65 and the next probe is
                // 96.5, otherwise max becomes 65 and the next probe is 33.5.
                float mid = (min + max) / 2.0f;
                testPaint.setTextSize(mid);
                if (maxLineWidth(list, testPaint) >= maxWidth || measureHeight(text, maxWidth, textView, testPaint) >= maxHeight) {
                    max = mid;
                } else {
                    min = mid;
                }
            }
            textView.setText(text);
            // min is the last size that fitted, or 2 if none did.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, min);
            textView.setGravity(Gravity.CENTER);
        }
    }
}
