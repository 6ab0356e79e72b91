package com.dravalor.liblite.internal;

import androidx.fragment.app.DialogFragment;

import com.dravalor.liblite.activity.LibLiteActivity;
import com.dravalor.nix.protobuf.MTMessageBuilder;

import wallet.sdk.core.api.exception.ApiErrorException;
import wallet.sdk.core.api.exception.ApiException;
import wallet.sdk.core.api.exception.ApiStatusException;
import wallet.sdk.core.api.exception.PinException;
import wallet.sdk.core.api.request.DeviceIdUpgradeRequest;

public class DeviceIdUpgrader {
	/**
	 * Errors finish the activity. On success, onDone runs whatever status the server reports.
	 */
	public static void upgradeDeviceId(final DialogFragment dialog, final LibLiteActivity activity, final DeviceIdUpgradeRequest request, final Runnable onDone) {

		new ApiTask(new ApiTask.ApiCallback<MTMessageBuilder.MTDeviceIdUpgradeResponse>() {
			@Override
			public MTMessageBuilder.MTDeviceIdUpgradeResponse request() throws ApiErrorException, ApiStatusException, PinException, ApiException {
				return activity.getWallet().upgradeDeviceId(request);
			}

			@Override
			public void onApiError(Object o) {
				dialog.dismiss();
				activity.finishWithError(1, 28);
			}

			@Override
			public void onStatusError(Object o) {
				dialog.dismiss();
				activity.finishWithError(2, 33);
			}

			@Override
			public void onSuccess(MTMessageBuilder.MTDeviceIdUpgradeResponse result) {
				// Only a "SUCCESS" status stores the new device id and rebuilds the wallet, both
				// before onDone runs.
				if ("SUCCESS".equals(result.getStatus())) {
					new UuidFileWriter(activity).save(request.deviceId);
					activity.recreateWallet();
				}

				onDone.run();
			}
		}).execute();
	}
}
