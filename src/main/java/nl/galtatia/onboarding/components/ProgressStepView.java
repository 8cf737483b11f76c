package nl.galtatia.onboarding.components;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import nl.galtatia.onboarding.OnboardingApplication;
import nl.zalvotix.identificeren.R;

import passport.AppLogger;

/**
 * A progress bar that shifts each set progress step by an offset taken from the application.
 */
public class ProgressStepView extends ProgressBar {

    private final static String TAG = ProgressStepView.class.getCanonicalName();

    public ProgressStepView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setProgressTintList(ColorStateList.valueOf(getResources().getColor(R.color.progressBarColor)));
    }

    @Override
    public synchronized void setProgress(int progress) {
        // Values of -2 and below are ignored
        if (progress > -2) {
            super.setProgress(progress + OnboardingApplication.getInstance().getAttemptCount() + 1);
            AppLogger.logVerbose(TAG, "Progress set to step " + getProgress() + " out of a total of " + this.getMax());
        }
    }

    public synchronized void setWebViewProgress(int progress) {
        super.setProgress(progress);
    }
}
