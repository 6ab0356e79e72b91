/*
 * Turns a device id and the persisted SessionData into an MOSessionNew protobuf message, copying
 * the record's ssToken. Protobuf builder setters reject null, so the optional app version and
 * locale are set only when present and otherwise left unset. The device id and the token must
 * therefore be non-null.
 */
package app.nix.api.factory;

import app.nix.api.model.SessionCallback;
import app.nix.api.session.SessionData;

import com.dravalor.nix.protobuf.MOMessageBuilder.MOSessionNew;

/**
 * Builds the request for a new session. A null app version or locale is left out.
 */
public class SessionFactory {

    public static MOSessionNew create(String appVersion, String deviceId, SessionData state, SessionCallback callback, String locale) {
        MOSessionNew.Builder builder = MOSessionNew.newBuilder()
                .setDeviceId(deviceId)
                .setSsToken(state.ssToken);
        if (appVersion != null) {
            builder.setAppVersion(appVersion);
        }
        if (locale != null) {
            builder.setLocale(locale);
        }
        return builder.build();
    }
}
