/*
 * Immutable result of a document lookup that pairs the data source with the creation timestamp of
 * the database used and the matching metadata version. The metadata version may be null, so
 * readers such as DocumentInfoDB's converters check it before use.
 */
package app.db;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.docmetadata.DocumentVersion;

import nl.galtatia.mrtd.model.DocumentMetadata;

public final class DocumentInfo2 {

    /**
     * The creation timestamp of the document database.
     */
    private final long timestamp;
    /**
     * The document metadata version of the document.
     */
    @Nullable
    private final DocumentVersion metadata;
    /**
     * The source of the data.
     */
    @NonNull
    private final DocumentMetadata.Source source;

    public DocumentInfo2(
            @NonNull DocumentMetadata.Source source,
            long timestamp,
            @Nullable DocumentVersion metadata
    ) {
        this.source = source;
        this.timestamp = timestamp;
        this.metadata = metadata;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Nullable
    public DocumentVersion getMetadata() {
        return metadata;
    }

    @NonNull
    public DocumentMetadata.Source getSource() {
        return source;
    }
}
