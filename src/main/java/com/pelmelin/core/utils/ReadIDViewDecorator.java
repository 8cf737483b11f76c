/*
 * Applies the colors, images and flags configured in UIResources to standard Android views. Text
 * and title views get a single color. Buttons get background, border and text color lists for the
 * normal, pressed and disabled states, and progress bars get a color filter. styleRootView sets
 * the screen background and fills the header container. It uses either a view supplied by
 * UIViewOverrides or the default header layout, and in the default case it then wires up the logo
 * and back button.
 */
package com.pelmelin.core.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;

import com.pelmelin.core.configuration.UIResources;
import com.pelmelin.core.interfaces.UIViewOverrides;
import com.pelmelin.core.results.Screen;

import res.Ids;
import res.Layouts;

@Keep
public final class ReadIDViewDecorator {
    /**
     * All methods are instance methods, so callers go through this shared instance.
     */
    public static final ReadIDViewDecorator INSTANCE = new ReadIDViewDecorator();

    private ReadIDViewDecorator() {}

    public final void styleTextView(TextView view, UIResources uiResources) {
        view.setTextColor(uiResources.get(view.getContext(), UIResources.ReadIDColor.TEXT_COLOR));
    }

    public final void stylePrimaryButton(Button button, UIResources uiResources) {
        Context context = button.getContext();

        // ColorUtils builds each list from three colors, passed in normal, pressed and disabled
        // order.
        ColorStateList backgroundColorStateList = ColorUtils.getColorStateList(
                context,
                uiResources,
                UIResources.ReadIDColor.PRIMARY_BUTTON_COLOR,
                UIResources.ReadIDColor.PRIMARY_BUTTON_PRESSED_COLOR,
                UIResources.ReadIDColor.PRIMARY_BUTTON_DISABLED_COLOR
        );
        ColorStateList strokeColorStateList = ColorUtils.getColorStateList(
                context,
                uiResources,
                UIResources.ReadIDColor.PRIMARY_BUTTON_BORDER_COLOR,
                UIResources.ReadIDColor.PRIMARY_BUTTON_PRESSED_BORDER_COLOR,
                UIResources.ReadIDColor.PRIMARY_BUTTON_DISABLED_BORDER_COLOR
        );
        ColorStateList textColorStateList = ColorUtils.getColorStateList(
                context,
                uiResources,
                UIResources.ReadIDColor.PRIMARY_BUTTON_TEXT_COLOR,
                UIResources.ReadIDColor.PRIMARY_BUTTON_PRESSED_TEXT_COLOR,
                UIResources.ReadIDColor.PRIMARY_BUTTON_DISABLED_TEXT_COLOR
        );

        // The background drawable combines the fill and stroke lists, so border and fill follow
        // the same button states. The all-caps setting is a boolean shared with the secondary
        // style.
        button.setBackground(ColorUtils.getButtonBackground(context, backgroundColorStateList, strokeColorStateList));
        button.setTextColor(textColorStateList);
        button.setAllCaps(uiResources.get(context, UIResources.ReadIDBoolean.BUTTON_ALL_CAPS));
    }

    /**
     * Same steps as the primary style, using the secondary color keys.
     */
    public final void styleSecondaryButton(Button button, UIResources uiResources) {
        Context context = button.getContext();

        ColorStateList backgroundColorStateList = ColorUtils.getColorStateList(
                context,
                uiResources,
                UIResources.ReadIDColor.SECONDARY_BUTTON_COLOR,
                UIResources.ReadIDColor.SECONDARY_BUTTON_PRESSED_COLOR,
                UIResources.ReadIDColor.SECONDARY_BUTTON_DISABLED_COLOR
        );
        ColorStateList strokeColorStateList = ColorUtils.getColorStateList(
                context,
                uiResources,
                UIResources.ReadIDColor.SECONDARY_BUTTON_BORDER_COLOR,
                UIResources.ReadIDColor.SECONDARY_BUTTON_PRESSED_BORDER_COLOR,
                UIResources.ReadIDColor.SECONDARY_BUTTON_DISABLED_BORDER_COLOR
        );
        ColorStateList textColorStateList = ColorUtils.getColorStateList(
                context,
                uiResources,
                UIResources.ReadIDColor.SECONDARY_BUTTON_TEXT_COLOR,
                UIResources.ReadIDColor.SECONDARY_BUTTON_PRESSED_TEXT_COLOR,
                UIResources.ReadIDColor.SECONDARY_BUTTON_DISABLED_TEXT_COLOR
        );

        button.setBackground(ColorUtils.getButtonBackground(context, backgroundColorStateList, strokeColorStateList));
        button.setTextColor(textColorStateList);
        button.setAllCaps(uiResources.get(context, UIResources.ReadIDBoolean.BUTTON_ALL_CAPS));
    }

    public final void styleProgressBar(ProgressBar progressBar, UIResources uiResources) {
        int color = uiResources.get(progressBar.getContext(), UIResources.ReadIDColor.LOADING_COLOR);
        // SRC_IN keeps the drawable's shape and alpha but replaces its color, so the spinner is
        // drawn entirely in the loading color.
        progressBar.getIndeterminateDrawable().setColorFilter(
                BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                        color,
                        BlendModeCompat.SRC_IN
                ));
    }

    public final void styleTitleView(TextView view, UIResources uiResources) {
        view.setTextColor(uiResources.get(view.getContext(), UIResources.ReadIDColor.TITLE_COLOR));
    }

    public final void styleRootView(
            View view,
            UIResources uiResources,
            Screen screen,
            View.OnClickListener onBackClicked
    ) {
        Context context = view.getContext();

        // Background color
        int backgroundColor = uiResources.get(context, UIResources.ReadIDColor.BACKGROUND_COLOR);
        // The background is set before the header check, so screens without a header container
        // still get it.
        view.setBackgroundColor(backgroundColor);

        // Header container
        FrameLayout headerContainer = view.findViewById(Ids.HEADER_CONTAINER);
        if (headerContainer == null) return;
        UIViewOverrides uiViewOverrides = uiResources.getUIViewOverrides();
        // When overrides exist, the default header is never inflated. If the override returns
        // null, the container keeps whatever it already holds.
        if (uiViewOverrides != null) {
            View headerOverride = uiViewOverrides.getHeaderOverride(headerContainer, screen);
            if (headerOverride != null) {
                // Clearing before adding keeps a single header when the root view is styled more
                // than once.
                headerContainer.removeAllViews();
                headerContainer.addView(headerOverride);
            }
        } else {
            // attachToRoot is false so the container's layout params are applied without adding
            // the view yet. The view is added explicitly after the container is cleared.
            View headerView = LayoutInflater.from(context)
                    .inflate(Layouts.HEADER_LAYOUT, headerContainer, false);
            headerContainer.removeAllViews();
            headerContainer.addView(headerView);

            // Color, logo and back button are only applied when the inflated layout's root is a
            // ViewGroup.
            if (headerView instanceof ViewGroup) {
                // Background color
                int headerColor = uiResources.get(context, UIResources.ReadIDColor.HEADER_COLOR);
                headerView.setBackgroundColor(headerColor);

                // Logo
                int iconId = context.getResources().getIdentifier(
                        "ivLogo",
                        "id",
                        context.getPackageName()
                );
                // iconId is 0 when getIdentifier finds no id named ivLogo in the app's package,
                // which skips the logo. Otherwise the found view must also be an ImageView to
                // receive the header image.
                if (iconId != 0) {
                    View logoView = headerView.findViewById(iconId);
                    if (logoView instanceof ImageView) {
                        uiResources.applyImage((ImageView) logoView, UIResources.ReadIDImage.HEADER_IMAGE);
                    }
                }

                // Back button
                int backButtonId =
                        context.getResources().getIdentifier("back", "id", context.getPackageName());
                // The back button is looked up by name in the same way and only needs to be a
                // View. A null onBackClicked is passed on as given.
                if (backButtonId != 0) {
                    View backButton = headerView.findViewById(backButtonId);
                    if (backButton != null) {
                        backButton.setOnClickListener(onBackClicked);
                    }
                }
            }
        }
    }
}
