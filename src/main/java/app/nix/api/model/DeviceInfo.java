/*
 * Mutable holder of public fields. getDeviceId turns a missing id into an empty string, so callers
 * can pass it on without a null check.
 */
package app.nix.api.model;

/**
 * Identity of the device towards the Nix server. When deviceIdOld is set, the stored session is
 * keyed from key and the session ends with DeviceIdException until the device id is upgraded.
 */
public class DeviceInfo {

    public boolean deviceIdOld;
    public String key;
    public String deviceId;

    /**
     * @return the device id, or "" when none is known yet
     */
    public String getDeviceId() {
        return deviceId == null ? "" : deviceId;
    }
}
