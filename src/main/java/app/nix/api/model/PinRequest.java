/*
 * Mutable holder of public fields; the ids default to 0, and every string and the location default
 * to null until set.
 */
package app.nix.api.model;

/**
 * Purchase or 3DS authentication request. Null strings are left out of the message.
 */
public class PinRequest {

    public long cardId;
    public String cvv;
    public LocationInfo locationInfo;
    public String amount;
    public String tipAmount;
    public String extraRefValue;
    public String code;
    public long billingListId;
    public long shippingListId;
    public String otp;
}
