/*
 * Implemented by the host; post returns one HttpResponse or throws IOException.
 */
package app.nix.api.platform;

import java.io.IOException;

/**
 * Transport of the Nix API: posts a body and returns the status and the whole answer.
 */
public interface HttpClient {

    HttpResponse post(String url, byte[] body) throws IOException;
}
