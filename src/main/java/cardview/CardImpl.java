package cardview;

import android.content.res.ColorStateList;

/**
 * How a card draws its background and reserves room for its shadow on one platform level.
 */
interface CardImpl {
    void initialize(CardDelegate cardView);

    void setRadius(CardDelegate cardView, float radius);

    float getMaxElevation(CardDelegate cardView);

    float getMinWidth(CardDelegate cardView);

    float getMinHeight(CardDelegate cardView);

    float getRadius(CardDelegate cardView);

    void setCornerRadius(CardDelegate cardView, float radius);

    void setBackgroundColor(CardDelegate cardView, ColorStateList color);

    ColorStateList getBackgroundColor(CardDelegate cardView);

    void onReset();

    void setElevation2(CardDelegate cardView, float elevation);

    float getElevation2(CardDelegate cardView);

    void refreshPadding(CardDelegate cardView);
}
