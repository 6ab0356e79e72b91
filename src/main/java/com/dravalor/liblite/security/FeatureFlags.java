/*
 * Static switches that flows read to decide whether to show the confirm screen before talking to
 * the server; both always return true.
 */
package com.dravalor.liblite.security;

/**
 * Switches for the screens a flow shows before it talks to the server. Both are on.
 */
public class FeatureFlags {

    /** The payment flow starts with the confirm screen. */
    public static boolean isTermsCheckEnabled() {
        return true;
    }

    /** The registration and wallet flows start with the confirm screen. */
    public static boolean isConfirmRequired() {
        return true;
    }
}
