/*
 * Runs callback.call on a shared pool thread. For any Exception outcome it posts one of onResult,
 * onStatusError or onApiError back to the main looper. Each execute runs call again, and the task
 * keeps no result.
 */
package com.dravalor.liblite.internal;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.nix.api.exception.ApiStatusException;

/**
 * Runs one wallet call on a worker thread and hands its outcome to the main thread. A pool is
 * used, so a call that polls for a long time blocks no other task.
 */
public class ApiTask<T> {

	public interface ApiCallback<T> {
		/** Runs on the worker thread. */
		T call() throws Exception;

		/** The result, which may be null. */
		void onResult(T result);

		/** No answer from the server: ApiStatusException or IOException. */
		void onStatusError(Object error);

		/** Every other exception. */
		void onApiError(Object error);
	}

	/**
	 * Static, so all ApiTask instances share threads; idle cached threads are reused and new ones
	 * are created when none are free.
	 */
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

	private final ApiCallback<T> callback;

	public ApiTask(ApiCallback<T> callback) {
		this.callback = callback;
	}

	public void execute() {
		// Bound to the main looper rather than the caller's thread, so execute may be called from
		// any thread and the callbacks still run on the main thread.
		final Handler main = new Handler(Looper.getMainLooper());
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				try {
					final T result = callback.call();
					main.post(new Runnable() {
						@Override
						public void run() {
							callback.onResult(result);
						}
					});
				} catch (final ApiStatusException | IOException e) {
					// This catch comes before the general one, so these two types reach
					// onStatusError and any other Exception falls through to onApiError.
					main.post(new Runnable() {
						@Override
						public void run() {
							callback.onStatusError(e);
						}
					});
				} catch (final Exception e) {
					main.post(new Runnable() {
						@Override
						public void run() {
							callback.onApiError(e);
						}
					});
				}
			}
		});
	}
}
