/*
 * Checked exception that carries only the message passed to it.
 */
package app.nix.api.exception;

public class DeviceIdException extends Exception {

    public DeviceIdException(String message) {
        super(message);
    }
}
