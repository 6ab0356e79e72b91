/*
 * Both strings start empty, so writeUTF, which rejects null, can store a fresh record.
 */
package app.nix.api.session;

/**
 * The persisted part of a session: the activation token the server issued and the device id.
 */
public class SessionData {

    public String ssToken = "";
    public String deviceId = "";
}
