/*
 * Builds passport artwork tinted with colors taken from UIResources. The back is a single tinted
 * drawable. The front and the inner pages each stack two separately tinted layers in a
 * CompositeDrawable: a base shape, then a symbol or content layer. Every layer goes through
 * getTintedDrawable, which loads a drawable by resource id and tints it in place.
 */
package com.pelmelin.core.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.annotation.Keep;
import androidx.core.content.res.ResourcesCompat;

import com.pelmelin.core.components.CompositeDrawable;
import com.pelmelin.core.configuration.UIResources;

import res.Drawables;

public final class PassportUtilsKt {
    @Keep
    public static final Drawable getPassportBackDrawable(
            Context context,
            UIResources uiResources
    ) {
        int color =
                uiResources.get(context, UIResources.ReadIDColor.PASSPORT_COLOR);
        return getTintedDrawable(context.getResources(), Drawables.PASSPORT_BACK, color);
    }

    @Keep
    public static final Drawable getPassportFrontDrawable(
            Context context,
            UIResources uiResources
    ) {
        int color =
                uiResources.get(context, UIResources.ReadIDColor.PASSPORT_COLOR);
        int symbolColor =
                uiResources.get(context, UIResources.ReadIDColor.PASSPORT_SYMBOL_COLOR);

        // The cover layer is added before the symbol layer, and each gets its own color.
        CompositeDrawable compositeDrawable = new CompositeDrawable();
        compositeDrawable.addDrawable(getTintedDrawable(context.getResources(), Drawables.PASSPORT_FRONT, color));
        compositeDrawable.addDrawable(getTintedDrawable(context.getResources(), Drawables.PASSPORT_SYMBOL, symbolColor));

        return compositeDrawable;
    }

    @Keep
    public static final Drawable getPassportInnerCustomPageDrawable(
            Context context,
            UIResources uiResources,
            int contentDrawableResId
    ) {
        // The page and its content layer take separate colors. The data-page and empty-page
        // methods differ only in which content resource they pass here.
        int color = uiResources.get(context, UIResources.ReadIDColor.PASSPORT_INNER_PAGE_COLOR);
        int contentColor =
                uiResources.get(context, UIResources.ReadIDColor.PASSPORT_INNER_PAGE_CONTENT_COLOR);

        CompositeDrawable compositeDrawable = new CompositeDrawable();
        compositeDrawable.addDrawable(getTintedDrawable(context.getResources(), Drawables.PASSPORT_INNER_PAGE, color));
        compositeDrawable.addDrawable(getTintedDrawable(context.getResources(), contentDrawableResId, contentColor));

        return compositeDrawable;
    }

    @Keep
    public static final Drawable getPassportInnerDataPageDrawable(
            Context context,
            UIResources uiResources
    ) {
        return getPassportInnerCustomPageDrawable(context, uiResources, Drawables.PASSPORT_INNER_DATA_PAGE);
    }

    @Keep
    public static final Drawable getPassportInnerEmptyPageDrawable(
            Context context,
            UIResources uiResources
    ) {
        return getPassportInnerCustomPageDrawable(context, uiResources, Drawables.PASSPORT_INNER_EMPTY_PAGE);
    }

    @Keep
    public static final Drawable getTintedDrawable(Resources resources, int drawableResId, int tintColor) {
        // ResourcesCompat may return null; in that case no tint is applied and null is returned as
        // is. setTint replaces any tint the drawable already had with this single color.
        Drawable drawable = ResourcesCompat.getDrawable(resources, drawableResId, null);
        if (drawable != null) {
            drawable.setTint(tintColor);
        }
        return drawable;
    }
}
