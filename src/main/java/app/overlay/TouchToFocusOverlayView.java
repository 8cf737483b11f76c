package app.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Transparent view over the camera preview that shows where the user tapped to focus: a ring in
 * the given rectangle and colour, until cleared.
 */
public class TouchToFocusOverlayView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private RectF focusRect;

    public TouchToFocusOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
    }

    public void drawFocusRect(RectF rect, int color) {
        focusRect = rect;
        paint.setColor(color);
        invalidate();
    }

    public void clear() {
        focusRect = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (focusRect != null) {
            canvas.drawOval(focusRect, paint);
        }
    }
}
