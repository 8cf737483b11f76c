package prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelmelin.core.ReadIDData;

/**
 * The NFC reader's internal settings, under the keys and with the defaults ReadIDData declares,
 * kept in the SDK's preferences file. A block size of 0 leaves extended length at the reader's
 * default.
 */
public final class NfcPreferences {
    private static final String PREFERENCES_NAME = "high_level_preferences";

    private final SharedPreferences preferences;

    public NfcPreferences(Context context) {
        this.preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public int getNfcMinimalIsoDepTimeout() {
        return preferences.getInt(ReadIDData.INTERNAL_SETTING_INTEGER_MINIMUM_ISO_DEP_TIMEOUT,
                ReadIDData.INTERNAL_SETTING_DEFAULT_MINIMUM_ISO_DEP_TIMEOUT);
    }

    public int getExtendedLengthMaxBufferBlockSize() {
        return preferences.getInt(ReadIDData.INTERNAL_SETTING_INTEGER_EXTENDED_LENGTH_MAX_BUFFER_BLOCK_SIZE,
                ReadIDData.INTERNAL_SETTING_DEFAULT_EXTENDED_LENGTH_MAX_BUFFER_BLOCK_SIZE);
    }

    public boolean isAAEnabled() {
        return preferences.getBoolean(ReadIDData.INTERNAL_SETTING_BOOLEAN_AA_ENABLED,
                ReadIDData.INTERNAL_SETTING_DEFAULT_AA_ENABLED);
    }

    public boolean isEACCAEnabled() {
        return preferences.getBoolean(ReadIDData.INTERNAL_SETTING_BOOLEAN_EAC_CA_ENABLED,
                ReadIDData.INTERNAL_SETTING_DEFAULT_EAC_CA_ENABLED);
    }
}
