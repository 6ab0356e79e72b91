/*
 * Integer error codes reported to the caller, mostly under OUT_ERROR_CODE or PERMISSION_REJECTED.
 * INVALID_CODE_PARAMETER and CODE_NOT_VARIABLE_AMOUNT also serve directly as result codes, and
 * there 5 coincides with LIBLITE_INVALID_CODE.
 */
package com.dravalor.liblite.activity;

public class LibLiteErrors {

    public static final int NETWORK_ERROR                               = 1;
    public static final int EXCEPTION_OCCURRED                          = 2;
    public static final int PAYMENT_ERROR                               = 3;
    public static final int OTP_ERROR                                   = 4;
    public static final int INVALID_CODE_PARAMETER                      = 5;
    public static final int INVALID_API_KEY_PARAMETER                   = 6;
    public static final int SECURE_CODE_NOT_SUPPORTED                   = 7;
    public static final int PERMISSIONS_REJECTED                        = 8;
    public static final int REJECTED_TERMS_AND_CONDITIONS               = 9;
    public static final int CODE_NOT_VARIABLE_AMOUNT                    = 10;
}
