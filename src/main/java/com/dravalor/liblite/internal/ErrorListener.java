/*
 * Interface for reporting a failure as two integers, an error code and the location where it
 * arose.
 */
package com.dravalor.liblite.internal;

/**
 * Reports an error code (LibLiteErrors) together with the location where it arose.
 */
public interface ErrorListener {
	void onError(int error, int location);

}
