/*
 * Decides whether NFC or VIZ instructions should be shown for a document type, and records that
 * the user has understood them. Each pairing of instruction kind and document type gets its own
 * boolean in a private SharedPreferences file. The mark methods set that boolean to true. The
 * shouldShow methods read it only when the flow limits instructions to first use. This class only
 * ever writes true, so once a pair is marked, a first-use-only flow stops showing it.
 */
package com.pelmelin.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Keep;

import com.pelmelin.core.configuration.InternalDocumentType;
import com.pelmelin.core.flows.base.Flow;

@Keep
public final class InstructionsUtils {
    private static final String PREFERENCES_NAME = "high_level_preferences";
    public static final InstructionsUtils INSTANCE = new InstructionsUtils();

    private InstructionsUtils() {}

    // MARK: Instructions Cycle

    private boolean hasUserUnderstoodInstructions(Context context, String key) {
        SharedPreferences preferences =
                context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);

        // An absent key reads as false, so instructions count as not yet understood until a mark
        // call stores them.
        return preferences.getBoolean(key, false);
    }

    private boolean shouldShowInstructions(Context context, Flow flow, String key) {
        // Returns false when context or flow is null or the play count is zero. Otherwise it
        // returns true, unless first-use-only is set and the stored flag is true.
        return context != null && flow != null &&
                flow.getInstructionsPlayCount() != 0 &&
                !(flow.shouldOnlyShowInstructionsOnFirstUse() && hasUserUnderstoodInstructions(
                        context,
                        key
                ));
    }

    private void storeUserUnderstoodInstructions(Context context, String key) {
        if (context == null) return;

        SharedPreferences preferences =
                context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putBoolean(key, true);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following shouldShow call already sees the flag.
        editor.apply();
    }

    // MARK: Private

    private String getNfcPreferencesKey(InternalDocumentType internalDocumentType) {
        // Concatenation uses the document type's toString, which keeps the keys for different
        // types, and for NFC versus VIZ, apart.
        return "preferences_nfc_key_" + internalDocumentType;
    }

    private String getVizPreferencesKey(InternalDocumentType internalDocumentType) {
        return "preferences_viz_key_" + internalDocumentType;
    }

    // MARK: Public

    public final void markNfcInstructionsUnderstood(
            Context context,
            InternalDocumentType internalDocumentType
    ) {
        storeUserUnderstoodInstructions(
                context,
                getNfcPreferencesKey(internalDocumentType)
        );
    }

    public final void markVizInstructionsUnderstood(
            Context context,
            InternalDocumentType internalDocumentType
    ) {
        storeUserUnderstoodInstructions(
                context,
                getVizPreferencesKey(internalDocumentType)
        );
    }

    public final boolean shouldShowNfcInstructions(
            Context context,
            Flow flow,
            InternalDocumentType internalDocumentType
    ) {
        return shouldShowInstructions(
                context,
                flow,
                getNfcPreferencesKey(internalDocumentType)
        );
    }

    public final boolean shouldShowVizInstructions(
            Context context,
            Flow flow,
            InternalDocumentType internalDocumentType
    ) {
        return shouldShowInstructions(
                context,
                flow,
                getVizPreferencesKey(internalDocumentType)
        );
    }
}
