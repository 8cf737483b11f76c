package app.ui;

import android.graphics.Paint;
import android.util.TypedValue;
import android.widget.TextView;

import kotlin.text.StringsKt;

/**
 * Extension functions for fitting text to the width of a TextView.
 */
public final class TextFitter {

	/**
	 * Shrinks the text size in pixels until the trimmed text fits the current width; if the width
	 * is 0 or nothing fits, the size ends at 0.
	 */
	public static final void fitTextToWidth(TextView textView) {
		int width = textView.getWidth();
		String text = StringsKt.trim(textView.getText().toString())
				.toString();
		Paint paint = textView.getPaint();
		float measureText = paint.measureText(text);
		float availableWidth = width;
		if (measureText <= availableWidth) {
			return;
		}
		float textSize = textView.getTextSize();
		float low = 0.0f;
		// Binary search for the largest text size whose text still fits
		while (true) {
			float range = textSize - low;
			// Stops once the interval is 1px or less; low always holds a size that fits.
			if (!(range > 1.0f)) {
				break;
			}
			float mid = (range / 2) + low;
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mid);
			if (paint.measureText(text) <= availableWidth) {
				low = mid;
			} else {
				textSize = mid;
			}
		}
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, low);
	}
}
