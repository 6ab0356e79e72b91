/*
 * Receives the secure code id that the 3-D Secure page reports back.
 */
package com.dravalor.liblite.securecode;

public interface Auth3DsCallback {
    void onResult(String secureCodeId);
}
