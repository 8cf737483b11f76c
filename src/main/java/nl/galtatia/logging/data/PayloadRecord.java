/*
 * Immutable wrapper that pairs any payload with an identifier, version, timestamp and name. All
 * are set once in the constructor, and none has an accessor in this class.
 */
package nl.galtatia.logging.data;

@SuppressWarnings("unused")
public class PayloadRecord<T> {
    private final String identifier;
    private final String version;
    private final Long timestamp;
    private final String name;
    private final T payload;

    public PayloadRecord(final String identifier,
                         final String version,
                         final Long timestamp,
                         final String name,
                         final T payload) {
        this.identifier = identifier;
        this.version = version;
        this.timestamp = timestamp;
        this.name = name;
        this.payload = payload;
    }
}
