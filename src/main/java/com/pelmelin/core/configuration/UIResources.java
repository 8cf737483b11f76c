package com.pelmelin.core.configuration;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.pelmelin.core.interfaces.UIViewOverrides;
import com.pelmelin.core.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.util.EnumMap;
import java.util.Map;

import app.resources.ids.ArrayIds;
import app.resources.ids.ColorIds;
import app.resources.ids.ImageIds;

/**
 * Encapsulating ReadID UI resources, that can be extended.
 */
@Keep
public class UIResources implements Serializable {

    private static final String TAG = "UIResources";

    /**
     * Only overrides are stored; a missing key means the resource default applies at read time.
     * EnumMap keys entries by enum ordinal and rejects null keys.
     */
    private final Map<ReadIDColor, Integer> colors;
    private final Map<ReadIDBoolean, Boolean> booleans;
    /**
     * Stored as PNG bytes; byte arrays serialize with this object, while Bitmap is not
     * Serializable.
     */
    private final Map<ReadIDImage, byte[]> images;

    /**
     * Transient: not serialized, so after deserialization this is null and overrides must be set
     * again.
     */
    private transient UIViewOverrides uiViewOverrides = null;

    public UIResources() {
        colors = new EnumMap<>(ReadIDColor.class);
        booleans = new EnumMap<>(ReadIDBoolean.class);
        images = new EnumMap<>(ReadIDImage.class);
    }

    /**
     * Sets the ImageView's image, based on the input ReadIDImage. Reading order is:
     * 1. ReadIDImages map
     * 2. default drawables
     *
     * @param imageView The ImageView to update.
     */
    public void applyImage(@NonNull ImageView imageView, @NonNull ReadIDImage readIDImage) {
        // Custom bytes win over the enum's default drawable. If the bytes do not decode,
        // decodeByteArray returns null and the view is cleared.
        final byte[] customImageBytes = images.get(readIDImage);
        if (customImageBytes != null) {
            imageView.setImageBitmap(BitmapFactory.decodeByteArray(customImageBytes, 0, customImageBytes.length));
        } else {
            imageView.setImageResource(readIDImage.id);
        }
    }

    /**
     * Gets a color's value by key. Reading order is:
     * 1. colors map
     * 2. default color resources
     *
     * @param context The Android Context.
     * @param colorId The colorID which colour we want to retrieve.
     */
    @ColorInt
    public int get(@NonNull Context context, @NonNull ReadIDColor colorId) {
        // A stored override wins even when it is 0 (fully transparent), because only null falls
        // back to the resource color.
        final Integer color = colors.get(colorId);
        return color != null ? color : ContextCompat.getColor(context, colorId.id);
    }

    /**
     * Sets UI color by ReadIDColor enum.
     */
    @NonNull
    public UIResources set(@NonNull ReadIDColor id, @ColorInt @Nullable Integer color) {
        // Null removes the override so later reads fall back to the color resource; null itself is
        // never stored.
        if (color != null) {
            colors.put(id, color);
        } else {
            colors.remove(id);
        }

        return this;
    }

    /**
     * Sets UI Boolean by ReadIDBoolean enum.
     */
    @NonNull
    public UIResources set(@NonNull ReadIDBoolean id, @Nullable Boolean value) {
        // Null clears the override and restores the resource default on later reads.
        if (value != null) {
            booleans.put(id, value);
        } else {
            booleans.remove(id);
        }

        return this;
    }

    /**
     * Gets a boolean's value by key. Reading order is:
     * 1. booleans map
     * 2. default boolean resources
     *
     * @param context   The Android Context.
     * @param booleanId The ID of the boolean to retrieve.
     */
    public boolean get(@NonNull Context context, @NonNull ReadIDBoolean booleanId) {
        final Boolean value = booleans.get(booleanId);
        // Reads the default from the Android bool resource with the enum's id.
        return value != null ? value : context.getResources().getBoolean(booleanId.id);
    }

    /**
     * Sets an image, based on the input ReadIDImage, from Bitmap.
     * If the bitmap can't be compressed, the default or previously set image is kept.
     *
     * @param readIDImage The ReadIDImage enum to update the image for.
     * @param newImage    The new image to use.
     */
    @NonNull
    public UIResources set(@NonNull ReadIDImage readIDImage, @Nullable Bitmap newImage) {
        if (newImage != null) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument 0 is ignored. On failure the map is left
            // unchanged, keeping any earlier custom image.
            if (newImage.compress(Bitmap.CompressFormat.PNG, 0, bos)) {
                // Replaces any earlier image for this key; only the encoded bytes are kept, not
                // the Bitmap.
                images.put(readIDImage, bos.toByteArray());
            } else {
                LogUtils.w(TAG, "Unable to set ReadIDImage." + readIDImage + "! Falling back to " +
                        "default or last set image.");
            }
        } else {
            // Null removes the custom image so the default drawable is used again.
            images.remove(readIDImage);
        }

        return this;
    }

    /**
     * Returns a custom image, based on the input ReadIDImage, or the default drawable if customImage doesn't exist.
     *
     * @param readIDImage The image to retrieve.
     */
    @Deprecated
    @Nullable
    public Bitmap get(@NonNull Context context, @NonNull ReadIDImage readIDImage) {
        // Decodes a new Bitmap on every call; either branch returns null if decoding fails.
        final byte[] customImageBytes = images.get(readIDImage);
        if (customImageBytes != null) {
            return BitmapFactory.decodeByteArray(customImageBytes, 0, customImageBytes.length);
        } else {
            return BitmapFactory.decodeResource(context.getResources(), readIDImage.id);
        }
    }

    /**
     * UI views overrides.
     */
    @Nullable
    public UIViewOverrides getUIViewOverrides() {
        return uiViewOverrides;
    }

    /**
     * Sets the UI views overrides and returns the current UIResources object.
     *
     * @param uiViewOverrides The UI views overrides.
     */
    @NonNull
    public UIResources setUIViewOverrides(@Nullable UIViewOverrides uiViewOverrides) {
        // Held only in memory; see the transient field.
        this.uiViewOverrides = uiViewOverrides;
        return this;
    }

    /**
     * List of colours the ReadID SDK supports.
     */
    @Keep
    public enum ReadIDColor {
        HEADER_COLOR(ColorIds.HEADER_COLOR),
        BACKGROUND_COLOR(ColorIds.BACKGROUND_COLOR),
        TITLE_COLOR(ColorIds.TITLE_COLOR),
        TEXT_COLOR(ColorIds.TEXT_COLOR),
        PLACEHOLDER_TEXT_COLOR(ColorIds.PLACEHOLDER_TEXT_COLOR),
        SECTION_HEADER_TEXT_COLOR(ColorIds.SECTION_HEADER_TEXT_COLOR),
        SECTION_HEADER_BACKGROUND_COLOR(ColorIds.SECTION_HEADER_BACKGROUND_COLOR),
        INPUT_FIELD_BORDER_COLOR(ColorIds.INPUT_FIELD_BORDER_COLOR),
        LOADING_COLOR(ColorIds.LOADING_COLOR),
        CAROUSEL_INDICATOR_SELECTED_COLOR(ColorIds.CAROUSEL_INDICATOR_SELECTED_COLOR),
        CAROUSEL_INDICATOR_COLOR(ColorIds.CAROUSEL_INDICATOR_COLOR),
        PRIMARY_BUTTON_COLOR(ColorIds.PRIMARY_BUTTON_COLOR),
        PRIMARY_BUTTON_PRESSED_COLOR(ColorIds.PRIMARY_BUTTON_PRESSED_COLOR),
        PRIMARY_BUTTON_DISABLED_COLOR(ColorIds.PRIMARY_BUTTON_DISABLED_COLOR),
        PRIMARY_BUTTON_TEXT_COLOR(ColorIds.PRIMARY_BUTTON_TEXT_COLOR),
        PRIMARY_BUTTON_PRESSED_TEXT_COLOR(ColorIds.PRIMARY_BUTTON_PRESSED_TEXT_COLOR),
        PRIMARY_BUTTON_DISABLED_TEXT_COLOR(ColorIds.PRIMARY_BUTTON_DISABLED_TEXT_COLOR),
        PRIMARY_BUTTON_BORDER_COLOR(ColorIds.PRIMARY_BUTTON_BORDER_COLOR),
        PRIMARY_BUTTON_PRESSED_BORDER_COLOR(ColorIds.PRIMARY_BUTTON_PRESSED_BORDER_COLOR),
        PRIMARY_BUTTON_DISABLED_BORDER_COLOR(ColorIds.PRIMARY_BUTTON_DISABLED_BORDER_COLOR),
        SECONDARY_BUTTON_COLOR(ColorIds.SECONDARY_BUTTON_COLOR),
        SECONDARY_BUTTON_PRESSED_COLOR(ColorIds.SECONDARY_BUTTON_PRESSED_COLOR),
        SECONDARY_BUTTON_DISABLED_COLOR(ColorIds.SECONDARY_BUTTON_DISABLED_COLOR),
        SECONDARY_BUTTON_TEXT_COLOR(ColorIds.SECONDARY_BUTTON_TEXT_COLOR),
        SECONDARY_BUTTON_PRESSED_TEXT_COLOR(ColorIds.SECONDARY_BUTTON_PRESSED_TEXT_COLOR),
        SECONDARY_BUTTON_DISABLED_TEXT_COLOR(ColorIds.SECONDARY_BUTTON_DISABLED_TEXT_COLOR),
        SECONDARY_BUTTON_BORDER_COLOR(ColorIds.SECONDARY_BUTTON_BORDER_COLOR),
        SECONDARY_BUTTON_PRESSED_BORDER_COLOR(ColorIds.SECONDARY_BUTTON_PRESSED_BORDER_COLOR),
        SECONDARY_BUTTON_DISABLED_BORDER_COLOR(ColorIds.SECONDARY_BUTTON_DISABLED_BORDER_COLOR),
        VIZ_WIREFRAME_COLOR(ColorIds.VIZ_WIREFRAME_COLOR),
        STATUS_TEXT_COLOR(ColorIds.STATUS_TEXT_COLOR),
        STATUS_BACKGROUND_COLOR(ColorIds.STATUS_BACKGROUND_COLOR),
        ICON_BUTTON_COLOR(ColorIds.ICON_BUTTON_COLOR),
        ICON_BUTTON_PRESSED_COLOR(ColorIds.ICON_BUTTON_PRESSED_COLOR),
        ICON_BUTTON_DISABLED_COLOR(ColorIds.ICON_BUTTON_DISABLED_COLOR),
        TAB_TEXT_COLOR(ColorIds.TAB_TEXT_COLOR),
        TAB_SELECTED_TEXT_COLOR(ColorIds.TAB_SELECTED_TEXT_COLOR),
        TAB_SELECTED_COLOR(ColorIds.TAB_SELECTED_COLOR),
        TAB_BACKGROUND_COLOR(ColorIds.TAB_BACKGROUND_COLOR),
        ROW_SEPARATOR_COLOR(ColorIds.ROW_SEPARATOR_COLOR),
        SUCCESS_COLOR(ColorIds.SUCCESS_COLOR),
        ERROR_COLOR(ColorIds.ERROR_COLOR),
        WARNING_COLOR(ColorIds.WARNING_COLOR),
        OS_STATUS_BAR_COLOR(ColorIds.OS_STATUS_BAR_COLOR),
        OS_NAVIGATION_BAR_COLOR(ColorIds.OS_NAVIGATION_BAR_COLOR),
        OS_NAVIGATION_BAR_DIVIDER_COLOR(ColorIds.OS_NAVIGATION_BAR_DIVIDER_COLOR),
        NFC_TOUCH_POINT_COLOR(ColorIds.NFC_TOUCH_POINT_COLOR),
        PASSPORT_COLOR(ColorIds.PASSPORT_COLOR),
        PASSPORT_SYMBOL_COLOR(ColorIds.PASSPORT_SYMBOL_COLOR),
        PASSPORT_INNER_PAGE_COLOR(ColorIds.PASSPORT_INNER_PAGE_COLOR),
        PASSPORT_INNER_PAGE_CONTENT_COLOR(ColorIds.PASSPORT_INNER_PAGE_CONTENT_COLOR);

        /**
         * Android resource id of the default color, read by get(Context, ReadIDColor) when no
         * override is set.
         */
        private final int id;

        ReadIDColor(final int id) {
            this.id = id;
        }
    }

    /**
     * List of booleans the ReadID SDK uses.
     */
    @Keep
    public enum ReadIDBoolean {
        /**
         * Ids are taken as they stand from ArrayIds; each must name a bool resource, since get
         * reads it with getBoolean.
         */
        BUTTON_ALL_CAPS(ArrayIds.firstId),
        OS_WINDOW_LIGHT_STATUS_BAR(ArrayIds.thirdId),
        OS_WINDOW_LIGHT_NAVIGATION_BAR(ArrayIds.secondId);

        private final int id;

        ReadIDBoolean(final int id) {
            this.id = id;
        }
    }


    /**
     * List of image resources with their default drawable ids.
     */
    @Keep
    public enum ReadIDImage {
        HEADER_IMAGE(ImageIds.HEADER_IMAGE);

        /**
         * Default drawable id, used when no custom image is stored.
         */
        private final int id;

        ReadIDImage(int id) {
            this.id = id;
        }
    }
}
