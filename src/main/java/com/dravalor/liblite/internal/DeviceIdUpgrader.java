/*
 * Sends a device-ID upgrade request through an ApiTask. On a SUCCESS status it stores the new ID
 * encrypted on disk and rebuilds the wallet. Either error path dismisses the dialog and finishes
 * the activity with an error, and onDone is not run.
 */
package com.dravalor.liblite.internal;

import androidx.fragment.app.DialogFragment;

import com.dravalor.liblite.activity.LibLiteActivity;
import com.dravalor.liblite.activity.LibLiteErrors;
import com.dravalor.nix.protobuf.MTMessageBuilder;

import app.nix.api.exception.ApiErrorException;
import app.nix.api.exception.ApiException;
import app.nix.api.exception.ApiStatusException;
import app.nix.api.exception.PinException;
import app.nix.api.model.DeviceInfo;

public class DeviceIdUpgrader {
	public static void upgradeDeviceId(final DialogFragment dialog, final LibLiteActivity activity, final DeviceInfo request, final Runnable onDone) {

		new ApiTask(new ApiTask.ApiCallback<MTMessageBuilder.MTDeviceIdUpgradeResponse>() {
			@Override
			public MTMessageBuilder.MTDeviceIdUpgradeResponse call() throws ApiErrorException, ApiStatusException, PinException, ApiException {
				return activity.getWallet().upgradeDeviceId(request);
			}

			@Override
			public void onStatusError(Object o) {
				dialog.dismiss();
				activity.finishWithError(LibLiteErrors.NETWORK_ERROR, 28);
			}

			@Override
			public void onApiError(Object o) {
				dialog.dismiss();
				activity.finishWithError(LibLiteErrors.EXCEPTION_OCCURRED, 33);
			}

			@Override
			public void onResult(MTMessageBuilder.MTDeviceIdUpgradeResponse result) {
				// Any other status skips the save and the rebuild but still runs onDone. The save
				// happens before recreateWallet, and this path leaves the dialog open.
				if ("SUCCESS".equals(result.getStatus())) {
					new UuidFileWriter(activity).save(request.deviceId);
					activity.recreateWallet();
				}

				onDone.run();
			}
		}).execute();
	}
}
