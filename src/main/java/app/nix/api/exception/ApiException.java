/*
 * Checked exception that carries only its message.
 */
package app.nix.api.exception;

public class ApiException extends Exception {

    public ApiException(String message) {
        super(message);
    }
}
