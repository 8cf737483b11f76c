package base;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import nl.galtatia.onboarding.OnboardingApplication;
import nl.zalvotix.identificeren.R;

import passport.ScreenSecurity;

/**
 * Base of the app's activities: handles a session that has expired.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Ends the session with its cookies, stops the session timers so the expiry is handled once,
     * and tells the user, who can only close the app.
     */
    protected void handleSessionExpired() {
        OnboardingApplication application = OnboardingApplication.getInstance();
        application.endSessionWithCookies();
        application.updateSessionTimes(false);
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.session_expired_error_title)
                .setMessage(R.string.session_expired_error_message)
                .setPositiveButton(R.string.dialog_button_close_app, (d, which) -> finish())
                .setCancelable(false)
                .show();
        ScreenSecurity.secureWindow(dialog.getWindow());
    }
}
