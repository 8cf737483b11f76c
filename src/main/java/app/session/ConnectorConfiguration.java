package app.session;

import java.io.Serializable;
import java.net.URL;
import java.util.Collection;

/**
 * Where the identification connector is and how requests to it are authorised. A session keeps it,
 * so it is serialised along with the session.
 */
public interface ConnectorConfiguration extends Serializable {

    /** The ways a request can be authorised; HttpRequest sets the matching header. */
    enum AuthMethod {
        READY_TOKEN,
        ACCESSKEY,
        BASIC,
        OAUTH
    }

    /** The connector URL that request paths such as "getConfig()" are resolved against. */
    URL getBaseUrl();

    /** SHA-256 pins of the server certificate's public key; null or empty means no pinning. */
    Collection<String> getCertificatePins();

    String getClientServerBaseUrl();

    Integer getClientServerHttpRetries();

    Long getClientServerHttpWaitPeriod();

    AuthMethod getAuthMethod();

    String getReadyToken();

    String getAccessKey();

    /** User name at index 0 and password at index 1, for BASIC. */
    String[] getCredentials();

    String getOAuthToken();
}
