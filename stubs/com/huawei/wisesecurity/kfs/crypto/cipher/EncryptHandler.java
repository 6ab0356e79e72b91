// Stand-in for Huawei HMS's encrypt handler interface (the security kit is not rebuilt): input is
// given as bytes, text, Base64, Base64url or hex, and the result is read back in one of those forms.
package com.huawei.wisesecurity.kfs.crypto.cipher;

public interface EncryptHandler {
    EncryptHandler from(byte[] bytes);

    EncryptHandler from(String value);

    EncryptHandler fromBase64(String value);

    EncryptHandler fromBase64Url(String value);

    EncryptHandler fromHex(String value);

    byte[] to();

    String toBase64();

    String toBase64Url();

    String toHex();
}
