/*
 * Drives a card whose background is a RoundRectDrawable: radius, color and padding are stored on
 * that drawable and read back from it, while elevation goes straight to the card's view. setRadius
 * writes a value together with the card's compat-padding and corner-overlap flags into the
 * drawable's padding, then updatePadding recomputes the shadow padding the card applies.
 * initialize and refreshPadding both feed the drawable's current padding back through setRadius,
 * so the padding is reapplied with the card's current flags. Every call needs getCardBackground to
 * return a RoundRectDrawable.
 */
package cardview;

import android.content.res.ColorStateList;

class RoundRectCardImpl implements CardImpl {
    RoundRectCardImpl() {
    }

    @Override
    public void initialize(CardDelegate cardView) {
        setRadius(cardView, getMaxElevation(cardView));
    }

    @Override
    public void setRadius(CardDelegate cardView, float radius) {
        getBackground(cardView).setPadding(radius, cardView.getUseCompatPadding(), cardView.getPreventCornerOverlap());
        updatePadding(cardView);
    }

    public void updatePadding(CardDelegate cardView) {
        // Without compat padding the card gets no shadow padding on any side, whatever the
        // elevation and radius.
        if (!cardView.getUseCompatPadding()) {
            cardView.setShadowPadding(0, 0, 0, 0);
            return;
        }
        float elevation = getMaxElevation(cardView);
        float radius = getRadius(cardView);
        // Math.ceil rounds each side up, so a computed padding of 3.2 becomes 4 pixels rather than
        // being cut down to 3.
        int hPadding = (int) Math.ceil(ShadowMath.calculateHorizontalPadding(elevation, radius, cardView.getPreventCornerOverlap()));
        int vPadding = (int) Math.ceil(ShadowMath.calculateVerticalPadding(elevation, radius, cardView.getPreventCornerOverlap()));
        cardView.setShadowPadding(hPadding, vPadding, hPadding, vPadding);
    }

    @Override
    public float getMaxElevation(CardDelegate cardView) {
        return getBackground(cardView).getPadding();
    }

    @Override
    public float getMinWidth(CardDelegate cardView) {
        // A card must fit both corner arcs, so a radius of 8 gives a minimum of 16.
        return getRadius(cardView) * 2.0f;
    }

    @Override
    public float getMinHeight(CardDelegate cardView) {
        return getRadius(cardView) * 2.0f;
    }

    @Override
    public float getRadius(CardDelegate cardView) {
        return getBackground(cardView).getRadius();
    }

    @Override
    public void setCornerRadius(CardDelegate cardView, float radius) {
        getBackground(cardView).setRadius(radius);
    }

    @Override
    public void setBackgroundColor(CardDelegate cardView, ColorStateList color) {
        getBackground(cardView).setColor(color);
    }

    @Override
    public ColorStateList getBackgroundColor(CardDelegate cardView) {
        return getBackground(cardView).getColor();
    }

    @Override
    public void onReset() {
    }

    @Override
    public void setElevation2(CardDelegate cardView, float elevation) {
        cardView.getCardView().setElevation(elevation);
    }

    @Override
    public float getElevation2(CardDelegate cardView) {
        return cardView.getCardView().getElevation();
    }

    @Override
    public void refreshPadding(CardDelegate cardView) {
        setRadius(cardView, getMaxElevation(cardView));
    }

    /**
     * The cast throws ClassCastException if the card's background is any other drawable type.
     */
    private RoundRectDrawable getBackground(CardDelegate cardView) {
        return (RoundRectDrawable) cardView.getCardBackground();
    }
}
