package app.result.pages;

import com.pelmelin.core.configuration.UIResources;

/**
 * How far a value read from the MRZ can be trusted, from best to worst, so worstCorrectness picks
 * the highest ordinal. The colour is the text colour of the value; null keeps the common colour.
 */
public enum Correctness {
    CORRECT(null),
    UNCERTAIN(UIResources.ReadIDColor.WARNING_COLOR),
    INCORRECT(UIResources.ReadIDColor.ERROR_COLOR);

    private final UIResources.ReadIDColor color;

    Correctness(UIResources.ReadIDColor color) {
        this.color = color;
    }

    public UIResources.ReadIDColor getColor() {
        return color;
    }
}
