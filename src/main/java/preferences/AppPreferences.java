package preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's private preferences, which count how often an app-status message was shown.
 */
public class AppPreferences {
    private static final String NAME = "agreement_parameters";

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }
}
