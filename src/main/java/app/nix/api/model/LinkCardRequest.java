/*
 * Mutable holder filled by the caller; every field, the location included, is null until set.
 */
package app.nix.api.model;

/**
 * Card details sent to link a card. Only cardNumber is required; null fields are left out.
 */
public class LinkCardRequest {

    public String cardNumber;
    public String account;
    public String dateOfBirth;
    public String expiryMonth;
    public String expiryYear;
    public String linkedMsisdn;
    public String cardHolderName;
    public LocationInfo locationInfo;
}
