/*
 * Implemented by the host to keep one opaque byte array per Context, which SessionManager writes
 * and reads whole.
 */
package app.nix.api.platform;

import android.content.Context;

/**
 * Storage of the encrypted session record, provided by the host.
 */
public interface SessionState {

    void saveSession(Context context, byte[] session);

    /**
     * @return the stored bytes, empty when nothing is stored
     */
    byte[] loadSession(Context context);
}
