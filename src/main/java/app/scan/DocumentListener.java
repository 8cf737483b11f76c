/*
 * Receives scan results: a field keyed by string, or a page keyed by int, each with a Uri.
 */
package app.scan;

import android.content.Context;
import android.net.Uri;

public interface DocumentListener {
    void onDocumentField(final String fieldId, final Context ctx, final Uri value);
    void onDocumentPage(final int fieldId, final Context ctx, final Uri value);
}
