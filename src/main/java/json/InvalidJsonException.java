package json;

/**
 * Thrown when a JSON text cannot be read into the object asked for.
 */
public class InvalidJsonException extends Exception {

    public InvalidJsonException(String message, Throwable cause) {
        super(message, cause);
    }
}
