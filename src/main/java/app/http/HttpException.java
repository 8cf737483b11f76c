/*
 * An IOException that carries an HTTP status code and response body. Its message joins both, and
 * only the status code has a getter.
 */
package app.http;

import java.io.IOException;

public final class HttpException extends IOException {
    private final int statusCode;
    private final String body;

    public HttpException(final int statusCode, final String body) {
        super("HTTP " + statusCode + " : " + body);
        this.statusCode = statusCode;
        this.body = body;
    }

    public final int getStatusCode() {
        return statusCode;
    }
}
