/*
 * Checked exception carrying a message and a boolean flag, both fixed at construction; callers
 * branch on isApiKeyError.
 */
package app.nix.api.exception;

/**
 * The server sent a message instead of a session, or refused the connection (apiKeyError).
 */
public class ApiErrorException extends Exception {

    private final boolean apiKeyError;

    public ApiErrorException(String message, boolean apiKeyError) {
        super(message);
        this.apiKeyError = apiKeyError;
    }

    public boolean isApiKeyError() {
        return apiKeyError;
    }
}
