/*
 * Carries one request's outcome from RequestTask's background step to the listener. Code 0 means
 * no HTTP response was received. data first holds the HTTP reason phrase or the exception message
 * and is then replaced by the parsed body; method holds the request path.
 */
package app.identification;

public class RequestResult {
    private int code;
    private String cookies;
    private Object data;
    private String method;
    private Throwable error;

    public int getCode() {
        return code;
    }

    public String getCookies() {
        return cookies;
    }

    public Object getData() {
        return data;
    }

    public String getMethod() {
        return method;
    }

    public Throwable getError() { return error; }

    public void setCode(int code) {
        this.code = code;
    }

    public void setCookies(String cookies) { this.cookies = cookies; }

    public void setData(Object data) {
        this.data = data;
    }

    public void setMethod(String method) { this.method = method; }

    public void setError(Throwable error) { this.error = error; }
}
