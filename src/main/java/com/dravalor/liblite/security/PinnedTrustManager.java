/*
 * Trust manager that pins the server's leaf key. checkServerTrusted first rejects a null or empty
 * chain. When a hostname is set, each X509 trust manager of the default factory then checks the
 * chain for that host. Last, the first certificate's key, in hex, must match the pinned value.
 */
package com.dravalor.liblite.security;

import android.net.http.X509TrustManagerExtensions;

import java.math.BigInteger;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Only accepts server certificates whose leaf RSA public key, hex-encoded with no colons and no spaces,
 * exactly equals expectedPublicKey. If a hostname is set, the chain is also checked by the platform
 * trust managers for that host.
 */
public final class PinnedTrustManager implements X509TrustManager {
    /**
     * Must be non-null, since every check calls isEmpty on it.
     */
    private String hostname;
    private static String expectedPublicKey = "30820122300d06092a864886f70d01010105000382010f003082010a02820101009b71881a82eb733f6f15f169486d19d6420ee9695fc0be14d72ccade67ab527b0fd7fae0edcf9ce8050fa7d5542885d3b6f212c767f0f8e9b57bd059975c03dfce7931ae476980a5c2974b999a671275a29cfdf4fac70a85ac4e6f44e06d07e1707e453c97bc672796d2a0f19c659c06113df22addf9ce33a775e2536b6e537a065c7cbf450426a1e216eecf0e144d6e324ecff22747c01ef7e40f45c3ad6b60d986d2589f7f83dbfbc1c64f6c61e0ad324506d8aa3ee039e4aa8da3e136d06c4c6d9341d19fde4cae775064bb9e52fb17bfe8a37fa4bc64d4d9ce70ec0b6219c5f40eb28ab2dfeaab0bd189c02b59c181e5d1d297fc1bca83317f6b09ff5a730203010001";

    public PinnedTrustManager(String customHostname) {
        hostname = customHostname;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        if (chain == null) {
            // These are unchecked IllegalArgumentExceptions thrown before the try, not
            // CertificateExceptions.
            throw new IllegalArgumentException("checkServerTrusted: X509Certificate array is null");
        }

        if (!(chain.length > 0)) {
            throw new IllegalArgumentException("checkServerTrusted: X509Certificate is empty");
        }

        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");
            // A null KeyStore makes the factory use the system's default trust anchors.
            tmf.init((KeyStore) null);
            for (TrustManager trustManager : tmf.getTrustManagers()) {
                if (trustManager instanceof X509TrustManager) {
                    X509TrustManager x509TrustManager = (X509TrustManager) trustManager;
                    X509TrustManagerExtensions x509TrustManagerExtensions = new X509TrustManagerExtensions(x509TrustManager);
                    if (!hostname.isEmpty()) {
                        // Every trust manager must accept the chain for this host; the first throw
                        // ends the loop.
                        x509TrustManagerExtensions.checkServerTrusted(chain, authType, hostname);
                    }
                }
            }
        } catch (Exception e) {
            // Platform failures surface as the declared CertificateException type.
            throw new CertificateException(e);
        }

        RSAPublicKey publicKey = (RSAPublicKey)chain[0].getPublicKey();
        // getEncoded gives the DER key structure. Read as a positive number in base 16, it becomes
        // lowercase hex without leading zeros; for example, bytes 30 82 give 3082.
        String encoded = new BigInteger(1 /* positive */, publicKey.getEncoded()).toString(16);

        // Case is ignored; the thrown message carries both keys.
        if (!expectedPublicKey.equalsIgnoreCase(encoded)) {
            throw new CertificateException("checkServerTrusted: Expected public key: "
                    + expectedPublicKey + ", got public key:" + encoded);
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return null;
    }

}
