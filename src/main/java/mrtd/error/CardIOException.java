/*
 * IOException subtype that carries only a message, with no cause.
 */
package mrtd.error;

import java.io.IOException;

public class CardIOException extends IOException {
    public CardIOException(String message) {
        super(message);
    }
}
