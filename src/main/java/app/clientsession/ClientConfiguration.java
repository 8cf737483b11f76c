/*
 * Builds the client settings the server sends in its configuration response, reading more fields
 * as the version number grows. Each field starts with a default: standard session type, no
 * data-group filter, both commit flags on, analytics off and no certificate. fromJson overwrites
 * only the fields its version covers. Versions below 2 are rejected, and any JSON error becomes an
 * IllegalArgumentException.
 */
package app.clientsession;

import java.io.Serializable;
import java.security.cert.Certificate;
import java.util.Collection;
import java.util.Set;

import kotlin.jvm.internal.DefaultConstructorMarker;

import nl.galtatia.mrtd.model.DGsEnum;
import nl.galtatia.mrtd.model.SessionType;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.collections.SetsKt;

public class ClientConfiguration implements SerializationOptions, Serializable {
    public static final Companion companion = new Companion(null);
    private Certificate certificate;
    private boolean excludeVizAndDataGroups;
    private Set<? extends DGsEnum> dgsFilter = SetsKt.emptySet();
    private boolean ocrCommit = true;
    private SessionType sessionType = SessionType.STANDARD;
    private boolean vizCommit = true;

    public static final class Companion {
        private Companion() {
        }

        public final ClientConfiguration fromJson(JSONObject json) throws IllegalArgumentException {
            ClientConfiguration clientConfiguration = new ClientConfiguration();
            try {
                // The config object and the version are required for every version, so even an old
                // version fails here if config is absent.
                JSONObject jsonConfig = json.getJSONObject("config");
                int version = json.getInt("version");
                boolean supported = true;
                if (version >= 2) {
                    try {
                        String sessionTypeName = jsonConfig.optString("application_session_type");
                        // A missing or unknown type name makes valueOf throw, and the catch falls
                        // back to STANDARD instead of failing the parse.
                        clientConfiguration.sessionType = SessionType.valueOf(sessionTypeName);
                    } catch (IllegalArgumentException e) {
                        clientConfiguration.sessionType = SessionType.STANDARD;
                    }
                    if (jsonConfig.getBoolean("dgs_filter_enabled")) {
                        // The filter is read only when enabled; otherwise it stays the empty set,
                        // which getDgsFilter reports as null.
                        clientConfiguration.dgsFilter = JsonUtils.parseDataGroups(jsonConfig, "icao_dgs_filter");
                    }
                }
                if (version >= 3) {
                    clientConfiguration.vizCommit = jsonConfig.getJSONObject("viz").getBoolean("commit");
                    clientConfiguration.ocrCommit = jsonConfig.getJSONObject("ocr").getBoolean("commit");
                }
                // Only version 4 reads the flat analytics flag; from version 5 on, the nested
                // analytics object below sets both values instead.
                if (version == 4) {
                    clientConfiguration.analyticsEnabled = jsonConfig.getBoolean("analytics_posting_enabled");
                    clientConfiguration.excludeVizAndDataGroups = false;
                }
                if (version >= 4) {
                    JsonUtils jsonPutter = JsonUtils.instance;
                    // Read only for version 4 and later, so older configurations leave the
                    // certificate null, and SessionManager rejects a null certificate when pins
                    // are configured.
                    clientConfiguration.certificate = jsonPutter.decodeCertificate(jsonConfig, "transport_encryption_certificate");
                }
                if (version >= 5) {
                    JSONObject analytics = jsonConfig.getJSONObject("analytics");
                    clientConfiguration.analyticsEnabled = analytics.getBoolean("posting_enabled");
                    clientConfiguration.excludeVizAndDataGroups = analytics.getBoolean("exclude_viz_and_data_groups_data");
                }
                // Example: version 1 skips every block above and lands here, so the call throws
                // the unsupported-version error.
                if (version < 2) {
                    supported = false;
                }
                if (supported) {
                    return clientConfiguration;
                }
                throw new IllegalArgumentException(("No longer supported config version (" + version + ")!").toString());
            } catch (JSONException e) {
                // The JSONException cause is not attached to the thrown exception.
                throw new IllegalArgumentException("Unable to parse client configuration!");
            }
        }

        public /* synthetic */ Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public final boolean isExcludeVizAndDataGroups() {
        return this.excludeVizAndDataGroups;
    }

    public final Set<DGsEnum> getDgsFilter() {
        boolean empty;
        Collection collection = this.dgsFilter;
        if (collection == null || collection.isEmpty()) {
            empty = true;
        } else {
            empty = false;
        }
        // An empty filter is reported as null rather than as an empty set.
        if (empty) {
            return null;
        }
        return (Set<DGsEnum>) this.dgsFilter;
    }

    public final SessionType getSessionType() {
        return this.sessionType;
    }

    public final Certificate getCertificate() {
        return this.certificate;
    }

    public boolean isOcrCommit() {
        return this.ocrCommit;
    }

    public final boolean isVizCommit() {
        return this.vizCommit;
    }

    public final boolean isAnalyticsEnabled() {
        return this.analyticsEnabled;
    }

    /**
     * Set by fromJson for version 4 and later; otherwise it stays false.
     */
    private boolean analyticsEnabled;

}
