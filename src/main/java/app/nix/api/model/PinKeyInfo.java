/*
 * Public-field holder in which paRes starts empty rather than null and createdAt starts at 0.
 */
package app.nix.api.model;

/**
 * Result of a secure code (3DS) step, sent with the purchase or authentication that follows it.
 */
public class PinKeyInfo {

    public String secureCodeId;
    public long createdAt;
    public String paRes = "";
}
