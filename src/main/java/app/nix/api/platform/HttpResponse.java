/*
 * Mutable holder of a status code and a body that starts as an empty array.
 */
package app.nix.api.platform;

/**
 * Answer to a post. body is never null: it is empty when the server sent nothing.
 */
public class HttpResponse {

    public int statusCode;
    public byte[] body = new byte[0];
}
