package app.nix.api.exception;

/**
 * The server answered with an HTTP status other than 200, or could not be reached.
 */
public class ApiStatusException extends Exception {
}
