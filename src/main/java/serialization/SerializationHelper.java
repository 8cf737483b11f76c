package serialization;

/**
 * Helper that LogMessageHolder builds once when it loads. The holder's message is written by
 * default Java serialization, not through this helper.
 */
public class SerializationHelper {

    public SerializationHelper() {
    }
}
