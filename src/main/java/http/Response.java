/*
 * An immutable pair of status code and body, both set once in the constructor.
 */
package http;

/**
 * A finished HTTP response: status code and body text.
 */
public class Response {
    public final int code;
    public final String body;

    public Response(int code, String body) {
        this.code = code;
        this.body = body;
    }
}
