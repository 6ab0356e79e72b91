/*
 * Checked exception with a fixed message that also carries the destination number and the SMS
 * code. Both are stored exactly as passed, null included, for the caller to read back.
 */
package app.nix.api.exception;

/**
 * The device is not activated yet: the activation SMS goes to destinationMsisdn.
 */
public class PinException extends Exception {

    private final String destinationMsisdn;
    private final String smsCode;

    public PinException(String destinationMsisdn, String smsCode) {
        super("The device is not activated");
        this.destinationMsisdn = destinationMsisdn;
        this.smsCode = smsCode;
    }

    public String getDestinationMsisdn() {
        return destinationMsisdn;
    }

    public String getSmsCode() {
        return smsCode;
    }
}
