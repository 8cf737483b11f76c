package serialization;

/**
 * Helper kept by LogMessageHolder for serializing its message.
 */
public class SerializationHelper {

    public SerializationHelper() {
    }
}
