/*
 * Keeps one RSA key pair in the Android keystore under a fixed alias and encrypts strings with its
 * public key. ensureKeyPair must run before encrypt, which fails when no pair exists. From API 23
 * the pair is built with KeyGenParameterSpec, and below that with the legacy spec. Output is
 * Base64 text, and keystore and cipher errors are wrapped in LibLiteException.
 */
package com.dravalor.liblite.security;

import android.content.Context;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.dravalor.liblite.R;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.UnrecoverableKeyException;
import java.util.Calendar;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.security.auth.x500.X500Principal;

public class KeyStoreHelper {

	public static @Nullable String encrypt(@NonNull Context context, @NonNull String str) throws LibLiteException {
		try {
			// PKCS#1 v1.5 padding matches the encryption padding set at generation; the provider
			// name depends on the API level.
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding",
					Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? "AndroidKeyStoreBCWorkaround" : "AndroidOpenSSL");

			PublicKey key = getPublicKey(context);

			cipher.init(Cipher.ENCRYPT_MODE, key);

			ByteArrayOutputStream ciphertextStream = new ByteArrayOutputStream();
			CipherOutputStream cipherOutputStream = new CipherOutputStream(
					ciphertextStream, cipher);
			// With this padding the UTF-8 input must fit one RSA block, at most the modulus length
			// minus 11 bytes.
			cipherOutputStream.write(str.getBytes("UTF-8"));
			// Closing runs the final cipher step; the ciphertext is complete only after it.
			cipherOutputStream.close();

			// Base64.DEFAULT inserts line breaks into long output.
			return Base64.encodeToString(ciphertextStream.toByteArray(), Base64.DEFAULT);
		} catch (Exception e) {
			throw new LibLiteException(e.getMessage(), e, LibLiteException.ErrorType.KEYSTORE_EXCEPTION);
		}
	}


	private @NonNull static KeyStore getKeyStore() throws LibLiteException {
		try {
			KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
			// Loading with null opens the platform keystore, which uses no file or password.
			keyStore.load(null);
			return keyStore;
		} catch (Exception e) {
			throw new LibLiteException(e.getMessage(), e, LibLiteException.ErrorType.KEYSTORE_EXCEPTION);
		}
	}

	/**
	 * Generates keypair if there isn't one.
	 */
	public static void ensureKeyPair(@NonNull Context context) throws LibLiteException {
		if (!hasKeyPair()) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				generateRsaKeyPair(context);
			} else {
				generateLegacyKeyPair(context);
			}
		}
	}

	@RequiresApi(Build.VERSION_CODES.M)
	private static void generateRsaKeyPair(@NonNull Context context) throws LibLiteException {
		try {
			// Sets the process-wide default locale to US under a right-to-left layout; the new
			// default stays in effect afterwards.
			if(isRightToLeft(context)) Locale.setDefault(Locale.US);
			KeyPairGenerator kpg = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore");
			kpg.initialize(new KeyGenParameterSpec.Builder(
					"masterPassKeyPair",
					KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
					.setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
					.build());
			kpg.generateKeyPair();
		} catch (Exception e) {
			throw new LibLiteException(e.getMessage(), e, LibLiteException.ErrorType.KEYSTORE_EXCEPTION);
		}
	}

	public static boolean hasKeyPair() throws LibLiteException {
		try {
			KeyStore keyStore = getKeyStore();
			// A null key means no pair. Keystore and unrecoverable-key errors also count as no
			// pair, but a missing algorithm is thrown.
			return keyStore.getKey("masterPassKeyPair", null) != null;
		} catch (NoSuchAlgorithmException e) {
			throw new LibLiteException(e.getMessage(), e, LibLiteException.ErrorType.KEYSTORE_EXCEPTION);
		} catch (KeyStoreException | UnrecoverableKeyException e) {
			return false;
		}
	}

	private static void generateLegacyKeyPair(@NonNull Context context) throws LibLiteException {
		try {
			if(isRightToLeft(context)) Locale.setDefault(Locale.US);
			Calendar start = Calendar.getInstance();
			Calendar end = Calendar.getInstance();
			// The self-signed certificate runs from now for 99 years, with a fixed subject and
			// serial number 10.
			end.add(Calendar.YEAR, 99);
			KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(context)
					.setAlias("masterPassKeyPair")
					.setSubject(new X500Principal("CN=SecureDeviceStorage, O=ExampleOrg, C=Germany"))
					.setSerialNumber(BigInteger.TEN)
					.setStartDate(start.getTime())
					.setEndDate(end.getTime())
					.build();
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
			generator.initialize(spec);
			generator.generateKeyPair();
		} catch (Exception e) {
			throw new LibLiteException(e.getMessage(), e, LibLiteException.ErrorType.KEYSTORE_EXCEPTION);
		}
	}

	private @Nullable static PublicKey getPublicKey(@NonNull Context context) throws LibLiteException {
		try {
			// This internal-library error is caught below and rewrapped as a keystore error.
			if (!hasKeyPair())
				throw new LibLiteException(context.getString(R.string.message_keypair_does_not_exist), null, LibLiteException.ErrorType.INTERNAL_LIBRARY_EXCEPTION);
			KeyStore keyStore = getKeyStore();
			// The public key comes from the certificate stored with the pair.
			return keyStore.getCertificate("masterPassKeyPair").getPublicKey();
		} catch (Exception e) {
			throw new LibLiteException(e.getMessage(), e, LibLiteException.ErrorType.KEYSTORE_EXCEPTION);
		}
	}

	private static boolean isRightToLeft(@NonNull Context context) {
		return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
	}
}
