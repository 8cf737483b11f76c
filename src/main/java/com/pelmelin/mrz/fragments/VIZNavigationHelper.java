/*
 * Maps each ReflectionUtils.VIZ screen value to the fragment class that shows it, so a caller can
 * get a fragment class from a screen value without naming screen classes itself.
 */
package com.pelmelin.mrz.fragments;

import androidx.annotation.Keep;

import com.pelmelin.core.fragments.BaseFragment;
import com.pelmelin.core.utils.ReflectionUtils;

import app.screens.ConfirmationFragment;
import app.screens.DocumentSelectionFragment;
import app.screens.InstructionAnimationFragment;
import app.screens.VizManualInputFragment;
import app.screens.VizResultFragment;
import app.screens.VizScanFragment;

@Keep
public class VIZNavigationHelper {

    public static Class<? extends BaseFragment> getFragmentClass(ReflectionUtils.VIZ screen) {
        switch (screen) {
            case DOCUMENT_SELECTION:
                return DocumentSelectionFragment.class;
            case VIZ_ANIMATION:
                return InstructionAnimationFragment.class;
            case VIZ_CONFIRMATION:
                return ConfirmationFragment.class;
            case VIZ_MANUAL_INPUT:
                return VizManualInputFragment.class;
            case VIZ_RESULT:
                return VizResultFragment.class;
            case VIZ:
                return VizScanFragment.class;
            default:
                // Reached for any constant without a case above, and the exception names that
                // constant. A null screen fails earlier, with a NullPointerException from the
                // switch.
                throw new IllegalStateException("Unknown fragment: " + screen.name());
        }
    }

}
