package com.dravalor.liblite.internal;

/**
 * Reports progress together with a count of items.
 */
public interface ProgressListener {
	void onProgress(int progress, int items);

}
