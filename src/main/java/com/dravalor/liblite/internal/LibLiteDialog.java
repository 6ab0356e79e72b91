package com.dravalor.liblite.internal;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import com.dravalor.liblite.R;
import com.dravalor.liblite.activity.LibLiteActivity;

/**
 * Untitled dialog on a transparent background. getLibLiteActivity casts, so the host must be a
 * LibLiteActivity.
 */
public class LibLiteDialog extends DialogFragment {

	private Runnable backPressedCallback;

	public LibLiteActivity getLibLiteActivity() {
		return (LibLiteActivity) getActivity();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		/**
		 * Back presses only run the callback, if one is set
		 */
		Dialog dialog = new Dialog(getActivity(), R.style.LibLite){
			@Override
			public void onBackPressed() {
				if (null != backPressedCallback) {
					backPressedCallback.run();
				}
			}
		};
		// requestFeature must run before any content is set, or it throws.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// A transparent window background lets the layout's own background show.
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		return dialog;
	}

	/**
	 * Callback when pressing the back button; back presses are ignored if null.
	 */
	public void setBackPressed(Runnable runnable) {
		this.backPressedCallback = runnable;
	}
}
