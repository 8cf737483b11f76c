/*
 * Builds button backgrounds and state-dependent color lists for themed views. The public overloads
 * resolve each named theme color to an int through UIResources.get and pass the ints to private
 * builders that fix which state each color applies to. The drawable builder takes ready-made color
 * lists, so its fill and border can follow the same states.
 */
package com.pelmelin.core.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import androidx.annotation.Keep;

import app.resources.ids.Dimens;

import com.pelmelin.core.configuration.UIResources;

import kotlin.jvm.internal.Intrinsics;

@Keep
public final class ColorUtils {

    public static final ColorUtils INSTANCE = new ColorUtils();

    private ColorUtils() {
    }

    /**
     * Rounded rectangle with one radius on every corner, a fill color and a border; fill and
     * border follow the view's state through their color lists.
     */
    public static final Drawable getButtonBackground(Context context, ColorStateList colorState, ColorStateList borderColorState) {

        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(colorState, "colorState");
        Intrinsics.checkNotNullParameter(borderColorState, "borderColorState");
        float dimension = context.getResources().getDimension(Dimens.cornerRadius);
        GradientDrawable gradientDrawable = new GradientDrawable();
        // 0 is GradientDrawable.RECTANGLE; the corners are rounded by the radii below.
        gradientDrawable.setShape(0);
        // Eight values are an x and y radius for each of the four corners, all set to the same
        // dimension so every corner is rounded equally.
        float[] radii = new float[8];
        for (int i = 0; i < 8; i++) {
            radii[i] = dimension;
        }
        gradientDrawable.setCornerRadii(radii);
        gradientDrawable.setColor(colorState);
        // Border width is read as whole pixels, while the corner radius above stays a float.
        gradientDrawable.setStroke(context.getResources().getDimensionPixelSize(Dimens.strokeWidth), borderColorState);
        return gradientDrawable;
    }

    /**
     * Three-state variant: the named colors for normal, pressed and disabled are resolved with the
     * given context before the list is built.
     */
    public static final ColorStateList getColorStateList(Context context, UIResources uiResources, UIResources.ReadIDColor color, UIResources.ReadIDColor pressedColor, UIResources.ReadIDColor disabledColor) {

        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(uiResources, "uiResources");
        Intrinsics.checkNotNullParameter(color, "color");
        Intrinsics.checkNotNullParameter(pressedColor, "pressedColor");
        Intrinsics.checkNotNullParameter(disabledColor, "disabledColor");
        return INSTANCE.getColorStateList(uiResources.get(context, color), uiResources.get(context, pressedColor), uiResources.get(context, disabledColor));
    }

    private final ColorStateList getColorStateList(int normalColor, int pressedColor, int disabledColor) {

        // ColorStateList uses the first state set that matches, so order matters. Pressed wins
        // over disabled, and the empty set last matches anything, so it supplies the normal color.
        // A negative attribute means that state is absent, so -state_enabled matches a disabled
        // view. Example: a disabled view that is not pressed gets disabledColor, and an enabled
        // idle view gets normalColor.
        int[][] states = {new int[]{android.R.attr.state_pressed}, new int[]{-android.R.attr.state_enabled}, new int[0]};
        int[] colors = {pressedColor, disabledColor, normalColor};
        return new ColorStateList(states, colors);
    }

    /**
     * Two-state variant for selectable views: a normal color and a selected color.
     */
    public static final ColorStateList getColorStateList(Context context, UIResources uiResources, UIResources.ReadIDColor color, UIResources.ReadIDColor selectedColor) {

        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(uiResources, "uiResources");
        Intrinsics.checkNotNullParameter(color, "color");
        Intrinsics.checkNotNullParameter(selectedColor, "selectedColor");
        return INSTANCE.getColorStateList(uiResources.get(context, color), uiResources.get(context, selectedColor));
    }

    private final ColorStateList getColorStateList(int normalColor, int selectedColor) {

        // Selected comes first, and the empty set catches every other state, which then gets
        // normalColor.
        int[][] states = {new int[]{android.R.attr.state_selected}, new int[0]};
        int[] colors = {selectedColor, normalColor};
        return new ColorStateList(states, colors);
    }
}
