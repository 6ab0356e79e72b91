/*
 * Checked exception for keystore, crypto and internal library failures, carrying a message and an
 * optional cause.
 */
package com.dravalor.liblite.security;

/**
 * Base exception for library exceptions.
 */
public class LibLiteException extends Exception {
	public enum ErrorType {
		KEYSTORE_EXCEPTION, CRYPTO_EXCEPTION, KEYSTORE_NOT_SUPPORTED_EXCEPTION, INTERNAL_LIBRARY_EXCEPTION
	}

	public LibLiteException(String message, Throwable cause, ErrorType errorType) {
		super(message, cause);
	}
}
