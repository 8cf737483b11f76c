/*
 * Radio button that can take its button tint from Material theme colors. The constructor wraps the
 * context in a theme overlay, applies any explicit buttonTint attribute and reads the
 * useMaterialThemeColors flag. When the view is attached, the theme-derived tint is applied only
 * if that flag is set and no tint is present yet. The theme tint list is built on first use and
 * then reused.
 */
package app.material;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.widget.CompoundButtonCompat;

import com.google.android.material.color.MaterialColors;

import com.google.android.material.internal.ThemeEnforcement;

import com.google.android.material.R;

import com.google.android.material.theme.overlay.MaterialThemeOverlay;

import com.google.android.material.resources.MaterialResources;

public class MaterialThemeTintView extends AppCompatRadioButton {
    private static final int defStyleRes = R.style.Widget_MaterialComponents_CompoundButton_RadioButton;
    /**
     * Four state sets in a fixed order: enabled+checked, enabled+unchecked, disabled+checked,
     * disabled+unchecked. getMaterialThemeColorsTintList fills colors by the same index, so the
     * two arrays must stay aligned.
     */
    private static final int[][] enabledStates;
    /**
     * Filled on the first call to getMaterialThemeColorsTintList. Nothing in this class clears it,
     * so later calls return the same list.
     */
    private ColorStateList materialTintList;
    private boolean useMaterialThemeColors;

    static {
        enabledStates = new int[][] {new int[] {android.R.attr.state_enabled, android.R.attr.state_checked}, new int[] {android.R.attr.state_enabled, -android.R.attr.state_checked}, new int[] {-android.R.attr.state_enabled, android.R.attr.state_checked}, new int[] {-android.R.attr.state_enabled, -android.R.attr.state_checked}};
    }

    public MaterialThemeTintView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.radioButtonStyle);
    }

    public MaterialThemeTintView(Context context, AttributeSet attrs, int defStyleAttr) {
        // The overlay wrap has to happen inside the super call, so the view is built with the
        // themed context; getContext() below then returns that context.
        super(MaterialThemeOverlay.wrap(context, attrs, defStyleAttr, MaterialThemeTintView.defStyleRes), attrs, defStyleAttr);
        Context themedContext = this.getContext();
        TypedArray attributes = ThemeEnforcement.obtainStyledAttributes(themedContext, attrs, R.styleable.MaterialRadioButton, defStyleAttr, MaterialThemeTintView.defStyleRes);
        // Only an explicit buttonTint is applied here. A non-null tint list is what later keeps
        // onAttachedToWindow from replacing it with theme colors.
        if(attributes.hasValue(R.styleable.MaterialRadioButton_buttonTint)) {
            CompoundButtonCompat.setButtonTintList(this, MaterialResources.getColorStateList(themedContext, attributes, R.styleable.MaterialRadioButton_buttonTint));
        }

        this.useMaterialThemeColors = attributes.getBoolean(R.styleable.MaterialRadioButton_useMaterialThemeColors, false);
        // The TypedArray is recycled only after both reads, since values can't be read from it
        // afterwards.
        attributes.recycle();
    }

    private ColorStateList getMaterialThemeColorsTintList() {
        if(this.materialTintList == null) {
            int checkedColor = MaterialColors.getColor(this, R.attr.colorControlActivated);
            int uncheckedColor = MaterialColors.getColor(this, R.attr.colorOnSurface);
            int backgroundColor = MaterialColors.getColor(this, R.attr.colorSurface);
            int[][] states = MaterialThemeTintView.enabledStates;
            int[] colors = new int[states.length];
            // Each color is layered over colorSurface. Checked uses colorControlActivated at full
            // strength, unchecked uses colorOnSurface at 0.54, and both disabled states use
            // colorOnSurface at 0.38.
            colors[0] = MaterialColors.layer(backgroundColor, checkedColor, 1f);
            colors[1] = MaterialColors.layer(backgroundColor, uncheckedColor, 0.54f);
            colors[2] = MaterialColors.layer(backgroundColor, uncheckedColor, 0.38f);
            colors[3] = MaterialColors.layer(backgroundColor, uncheckedColor, 0.38f);
            this.materialTintList = new ColorStateList(states, colors);
            return this.materialTintList;
        }

        return this.materialTintList;
    }

    @Override  // androidx.appcompat.widget.AppCompatRadioButton
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs on every attach. A tint set from code, or one from the buttonTint attribute, is
        // left in place.
        if(this.useMaterialThemeColors && CompoundButtonCompat.getButtonTintList(this) == null) {
            this.setUseMaterialThemeColors(true);
        }
    }

    public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
        this.useMaterialThemeColors = useMaterialThemeColors;
        if(useMaterialThemeColors) {
            CompoundButtonCompat.setButtonTintList(this, this.getMaterialThemeColorsTintList());
            return;
        }

        // Turning the flag off clears any button tint, including one that came from buttonTint.
        CompoundButtonCompat.setButtonTintList(this, null);
    }
}
