/*
 * Encrypts a value, such as a device ID, with the keystore RSA key. It writes the Base64 result to
 * UUID.dat in a folder at the external storage root. Encryption and I/O failures are printed and
 * swallowed, so save never tells the caller whether the file was written.
 */
package com.dravalor.liblite.internal;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.dravalor.liblite.R;
import com.dravalor.liblite.security.KeyStoreHelper;
import com.dravalor.liblite.security.LibLiteException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class UuidFileWriter {
	private String fileName = "UUID.dat";
	/**
	 * File of the latest write; stays null until save reaches the write step.
	 */
	File file;
	private Context context;

	public UuidFileWriter(Context context) {
		this.context = context;
	}

	private static boolean isExternalStorageWritable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	private String encryptValue(String value) throws LibLiteException {
		Context applicationContext = context.getApplicationContext();

		// Creates the key pair on first use so that a public key exists for encryption.
		if (!KeyStoreHelper.hasKeyPair()) {
			KeyStoreHelper.ensureKeyPair(applicationContext);
		}

		String encrypted = KeyStoreHelper.encrypt(applicationContext, value);

		if (TextUtils.isEmpty(encrypted)) {
			throw new LibLiteException(context.getString(R.string.message_problem_encryption), null, LibLiteException.ErrorType.CRYPTO_EXCEPTION);
		}

		return encrypted;
	}


	/* Checks if external storage is mounted read-only */
	private static boolean isExternalStorageReadOnly() {
		return Environment.MEDIA_MOUNTED_READ_ONLY.equals(Environment.getExternalStorageState());
	}

	private File getOrCreateDirectory(String folderName) {
		File subDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/" + folderName + "/");
		// An existing folder is kept as is; only this one level is created.
		subDir.mkdir();
		return subDir;
	}

	public void save(String value) {
		try {
			value = encryptValue(value);
		} catch (LibLiteException e) {
			e.printStackTrace();
			return;
		}

		try {
			if (isExternalStorageWritable() && !isExternalStorageReadOnly()) {
				file = new File(getOrCreateDirectory(context.getString(R.string.wallet_id)), fileName);
				try (FileOutputStream fo = new FileOutputStream(file)) {
					// Base64 text is ASCII, so the default charset writes the same bytes.
					fo.write(value.getBytes());
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
