package com.dravalor.liblite.internal;

/**
 * Callback with two outcomes and no payload.
 */
public interface ResultCallback {
	void onSuccess();

	void onFailure();
}
