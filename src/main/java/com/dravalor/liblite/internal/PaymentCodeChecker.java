/*
 * Looks up the activity's payment code and decides whether this flow can take it. It rejects the
 * code when code info is absent or not found, and when the code requests billing, shipping, a tip
 * or partial payment, or has the last checked flag set. It also rejects it when both the code and
 * the caller set an amount. Otherwise the response and its card list go to the activity and the
 * payment dialog opens. Every outcome dismisses the passed dialog.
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

public class PaymentCodeChecker {
	public static void checkPaymentCode(final DialogFragment dialog, final LibLiteActivity activity) {
		new ApiTask(new ApiTask.ApiCallback<MTMessageBuilder.MTCodeResponse>() {
			@Override
			public MTMessageBuilder.MTCodeResponse call() throws ApiErrorException, ApiStatusException, PinException, ApiException {
				return activity.getWallet().lookupQrCode(activity.getCode(), "inapp");
			}

			@Override
			public void onResult(MTMessageBuilder.MTCodeResponse result) {

				if (!result.hasCodeInfo() || result.getCodeInfo() == null || result.getMessage().contains("Code Not found")) {
					dialog.dismiss();
					activity.finishInvalidCode();
					return;
				}

				if (result.getCodeInfo().getRequestBilling() ||
						result.getCodeInfo().getRequestShipping() ||
						result.getCodeInfo().getRequestTip() ||
						result.getCodeInfo().getRequestPartialPayment() ||
						result.getCodeInfo().getMasterpassData()) {

					dialog.dismiss();
					activity.finishInvalidCode();
					return;
				}

				// Code amount 10.00 with caller amount 5 is rejected, while an empty code amount,
				// or a null or zero caller amount, passes.
				if (!isAmountEmpty(result) && (null != activity.getAmount() && activity.getAmount() > 0)) {
					dialog.dismiss();
					activity.finishNotVariableAmount();
					return;
				}

				activity.setCodeResponse(result);
				activity.setCardList(result.getCardList());
				activity.showPaymentDialog();

				dialog.dismiss();
			}

			@Override
			public void onStatusError(Object o) {
				dialog.dismiss();
				activity.finishWithError(LibLiteErrors.NETWORK_ERROR, 24);
			}

			@Override
			public void onApiError(Object o) {
				dialog.dismiss();
				activity.finishWithError(LibLiteErrors.EXCEPTION_OCCURRED, 25);
			}
		}).execute();
	}

	/**
	 * Needs code info to be present; only a zero-length amount string counts as empty.
	 */
	public static boolean isAmountEmpty(MTMessageBuilder.MTCodeResponse result) {
		return "".equals(result.getCodeInfo().getAmountString());
	}
}
