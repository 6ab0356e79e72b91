/*
 * Holds a position in public fields. Each toMessage call copies the current values into a new
 * immutable protobuf LocationInfo.
 */
package app.nix.api.model;

import com.dravalor.nix.protobuf.MOMessageBuilder;

/**
 * Last known position of the device, sent with card links and purchases.
 */
public class LocationInfo {

    public double latitude;
    public double longitude;
    public float accuracy;

    public MOMessageBuilder.LocationInfo toMessage() {
        return MOMessageBuilder.LocationInfo.newBuilder()
                .setLatitude(latitude)
                .setLongitude(longitude)
                .setAccuracy(accuracy)
                .build();
    }
}
