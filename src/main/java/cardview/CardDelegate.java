package cardview;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * The card as a CardImpl sees it: its flags, its background and the padding kept for the shadow.
 */
interface CardDelegate {
    boolean getUseCompatPadding();

    boolean getPreventCornerOverlap();

    void setShadowPadding(int left, int top, int right, int bottom);

    Drawable getCardBackground();

    View getCardView();
}
