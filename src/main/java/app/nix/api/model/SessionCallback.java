package app.nix.api.model;

/**
 * Callbacks of the host app, handed to the session factory when a session is created.
 */
public interface SessionCallback {
}
