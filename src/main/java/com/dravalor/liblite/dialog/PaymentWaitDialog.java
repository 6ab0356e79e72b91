/*
 * Shows a "processing payment" screen that the user cannot cancel while one of four ApiTask flows
 * runs. Each flow sends a payment request. When the response status is SUCCESS, it polls the
 * receipt for the returned transaction id every 2 s until a receipt arrives or 180000 ms pass.
 * call records SUCCESS, FAILED or ERROR in a status field of its callback, and onResult reads it
 * to choose how the activity finishes before dismissing. Network and API errors dismiss and finish
 * with their own codes.
 */
package com.dravalor.liblite.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravalor.liblite.R;
import com.dravalor.liblite.activity.LibLiteActivity;
import com.dravalor.liblite.activity.LibLiteErrors;
import com.dravalor.liblite.internal.ApiTask;
import com.dravalor.liblite.internal.LibLiteDialog;
import com.dravalor.liblite.internal.DeviceInfoHelper;
import com.dravalor.liblite.securecode.SecureCodeState;
import com.dravalor.nix.protobuf.MTMessageBuilder;
import app.nix.api.model.PinKeyInfo;
import app.nix.api.model.PinRequest;
import app.nix.api.exception.ApiErrorException;
import app.nix.api.exception.ApiStatusException;
import app.nix.api.exception.PinException;
import app.nix.api.exception.ApiException;

public class PaymentWaitDialog extends LibLiteDialog {
    private TextView infoView;
    /**
     * Confirms the payment, then asks for the receipt every 2 s for up to 3 min, like the other
     * polls here.
     */
    public void pollPayment(final PinRequest request, final LibLiteActivity activity, final String amount) {
        new ApiTask(new ApiTask.ApiCallback<Long>() {
            // Written by call and read by onResult, so it carries the outcome between them. Every
            // return path of call sets it first, so the switch sees SUCCESS, FAILED or ERROR.
            private String status = null;
            @Override
            public Long call() throws ApiErrorException, ApiStatusException, PinException, ApiException {
                // Confirm payment.
                request.otp = "";
                // These assignments change the PinRequest object the caller passed in.
                request.amount = amount;
                MTMessageBuilder.MTPinResponse response = activity.getWallet().purchase(request);

                // Any other response status skips polling and reports ERROR with a null id.
                if (response.getStatus() == MTMessageBuilder.MTPinResponse.Status.SUCCESS) {
                    long start = System.currentTimeMillis();

                    // The time check comes before each request, counted from the purchase
                    // response. A receipt on the third request, for example, returns after two
                    // sleeps, about 4 s plus request time.
                    while (System.currentTimeMillis() - start <= 180000L) {
                        // Every poll uses the id from the purchase response, so each request asks
                        // about the same transaction.
                        MTMessageBuilder.MTReceipt receipt = activity.getWallet().pollReceipt(response.getTransactionId());
                        // A null receipt means none yet, so the loop sleeps and asks again. Any
                        // non-null receipt ends polling, and a status other than "SUCCESS" counts
                        // as FAILED.
                        if (receipt != null) {
                            if ("SUCCESS".equals(receipt.getStatus())) {
                                status = "SUCCESS";
                                return response.getTransactionId();
                            } else {
                                status = "FAILED";
                                return response.getTransactionId();
                            }
                        }

                        // An interrupted sleep is ignored and polling continues.
                        try {
                            Thread.sleep(2000);
                        } catch (Exception e) {
                            // do nothing
                        }
                    }

                    // A timeout is reported like a failed receipt, with the transaction reference.
                    status = "FAILED";
                    return response.getTransactionId();
                } else {
                    status = "ERROR";
                    return null;
                }
            }

            @Override
            public void onResult(Long result) {
                // ERROR comes with a null result, so only SUCCESS and FAILED convert it to a
                // string.
                switch (status) {
                    case "SUCCESS":
                        // SUCCESS finishes with the transaction id as the payment result. FAILED,
                        // including a timeout, hands it over as a transaction reference.
                        activity.finishWithPaymentSuccess(Long.toString(result));
                        break;
                    case "FAILED":
                        activity.finishWithTxReference(Long.toString(result));
                        break;
                    case "ERROR":
                        // Both purchase flows use 16; the secure-code flows use 19.
                        activity.finishWithError(LibLiteErrors.PAYMENT_ERROR, 16);
                        break;
                    default:
                        return;
                }

                // Only the three known statuses reach dismiss; the default case returns and leaves
                // the dialog shown.
                dismiss();
            }

            @Override
            public void onStatusError(Object error) {
                dismiss();
                // Network and API errors use 14 and 15 here, the same pair as pollPaymentWithPin;
                // the secure-code flows use 17 and 18.
                activity.finishWithError(LibLiteErrors.NETWORK_ERROR, 14);
            }

            @Override
            public void onApiError(Object error) {
                dismiss();
                activity.finishWithError(LibLiteErrors.EXCEPTION_OCCURRED, 15);
            }
        }).execute();
    }

    /**
     * Same as pollPayment, but it uses purchaseWithPin; it too stops polling after 180000 ms (3
     * min). With 2 s sleeps that is about 90 receipt requests plus request time.
     */
    public void pollPaymentWithPin(final PinRequest request, final String pin, final LibLiteActivity activity, final String amount) {
        new ApiTask(new ApiTask.ApiCallback<Long>() {
            private String status = null;
            @Override
            public Long call() throws ApiErrorException, ApiStatusException, PinException, ApiException {
                // Confirm payment.
                request.otp = "";
                request.amount = amount;
                MTMessageBuilder.MTPinResponse response = activity.getWallet().purchaseWithPin(request, pin);

                if (response.getStatus() == MTMessageBuilder.MTPinResponse.Status.SUCCESS) {
                    long start = System.currentTimeMillis();

                    // Unlike pollPayment, the time check follows the request, so at least one
                    // receipt request is always made.
                    do {
                        MTMessageBuilder.MTReceipt receipt = activity.getWallet().pollReceipt(response.getTransactionId());
                        if (receipt != null) {
                            if ("SUCCESS".equals(receipt.getStatus())) {
                                status = "SUCCESS";
                            } else {
                                status = "FAILED";
                            }

                            // Both receipt outcomes return the transaction id; only the status
                            // differs.
                            return response.getTransactionId();
                        }

                        try {
                            Thread.sleep(2000);
                        } catch (Exception e) {
                            // do nothing
                        }
                    } while (System.currentTimeMillis() - start <= 180000L);

                    status = "FAILED";
                    return response.getTransactionId();
                } else {
                    status = "ERROR";
                    return null;
                }
            }

            @Override
            public void onResult(Long result) {
                switch (status) {
                    case "SUCCESS":
                        activity.finishWithPaymentSuccess(Long.toString(result));
                        break;
                    case "FAILED":
                        activity.finishWithTxReference(Long.toString(result));
                        break;
                    case "ERROR":
                        activity.finishWithError(LibLiteErrors.PAYMENT_ERROR, 16);
                        break;
                    default:
                        return;
                }

                dismiss();
            }

            @Override
            public void onStatusError(Object error) {
                dismiss();
                activity.finishWithError(LibLiteErrors.NETWORK_ERROR, 14);
            }

            @Override
            public void onApiError(Object error) {
                dismiss();
                activity.finishWithError(LibLiteErrors.EXCEPTION_OCCURRED, 15);
            }
        }).execute();
    }
    /**
     * Builds a PinRequest and a PinKeyInfo, then runs authenticate3Ds and polls the receipt. The
     * PinRequest takes the card from secureCode, plus the activity's code, the amount and the
     * device location. The PinKeyInfo takes the secure code id and creation time. On a SUCCESS
     * receipt it validates the card and hands over to activity.startSecureCode rather than
     * finishing; mustValidate is only passed on there.
     */
    public void submitSecureCode(final SecureCodeState secureCode, final LibLiteActivity activity, final String amount, final boolean mustValidate) {
        final PinKeyInfo keyInfo = new PinKeyInfo();
        keyInfo.secureCodeId = secureCode.getSecureCodeId();
        keyInfo.createdAt = secureCode.getCreatedAt();

        final PinRequest request = new PinRequest();
        // The activity must already hold a code response with code info, or this line throws
        // before any request is made.
        request.code = activity.getCodeResponse().getCodeInfo().getCode();
        request.amount = amount;
        request.cardId = secureCode.getCardId();
        request.cvv = secureCode.getCvv();
        request.locationInfo = DeviceInfoHelper.getLocationInfo(activity);

        new ApiTask(new ApiTask.ApiCallback<Long>() {
            private String status = null;
            @Override
            public Long call() throws ApiErrorException, ApiStatusException, PinException, ApiException {
                request.otp = "";
                MTMessageBuilder.MTPinResponse response = activity.getWallet().authenticate3Ds(request, keyInfo);

                // A non-SUCCESS status from authenticate3Ds reports ERROR, finished with code 19,
                // without polling.
                if (response.getStatus() == MTMessageBuilder.MTPinResponse.Status.SUCCESS) {
                    long start = System.currentTimeMillis();

                    do {
                        MTMessageBuilder.MTReceipt receipt = activity.getWallet().pollReceipt(response.getTransactionId());
                        if (receipt != null) {
                            if ("SUCCESS".equals(receipt.getStatus())) {
                                status = "SUCCESS";
                                try {
                                    // A failure to validate the card is only logged and does
                                    // not change the "SUCCESS" status.
                                    activity.getWallet().validateCard(true, secureCode.getCardId(), "");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                status = "FAILED";
                            }

                            return response.getTransactionId();
                        }

                        try {
                            Thread.sleep(2000);
                        } catch (Exception e) {
                            // do nothing
                        }
                    } while (System.currentTimeMillis() - start <= 180000L);

                    // A timeout counts as FAILED here too, so the activity gets the transaction
                    // reference.
                    status = "FAILED";
                    return response.getTransactionId();
                } else {
                    status = "ERROR";
                    return null;
                }
            }

            @Override
            public void onResult(Long result) {
                switch (status) {
                    case "SUCCESS":
                        // SUCCESS does not finish the activity here. The next step is
                        // startSecureCode with the same secure code, amount and mustValidate.
                        activity.startSecureCode(secureCode, amount, mustValidate);
                        break;
                    case "FAILED":
                        activity.finishWithTxReference(Long.toString(result));
                        break;
                    case "ERROR":
                        // Both secure-code flows share codes 17, 18 and 19.
                        activity.finishWithError(LibLiteErrors.PAYMENT_ERROR, 19);
                        break;
                    default:
                        return;
                }

                dismiss();
            }

            @Override
            public void onStatusError(Object error) {
                dismiss();
                activity.finishWithError(LibLiteErrors.NETWORK_ERROR, 17);
            }

            @Override
            public void onApiError(Object error) {
                dismiss();
                activity.finishWithError(LibLiteErrors.EXCEPTION_OCCURRED, 18);
            }
        }).execute();
    }

    /**
     * Like submitSecureCode but calls purchaseWithSecureCode. On success it finishes with payment
     * success, and the card is validated only when mustValidate is true.
     */
    public void retrySecureCode(final SecureCodeState secureCode, final LibLiteActivity activity, final String amount, final boolean mustValidate) {
        final PinKeyInfo keyInfo = new PinKeyInfo();
        keyInfo.secureCodeId = secureCode.getSecureCodeId();
        keyInfo.createdAt = secureCode.getCreatedAt();

        final PinRequest request = new PinRequest();
        // This is the same request building as submitSecureCode, so the same code-response
        // precondition holds.
        request.code = activity.getCodeResponse().getCodeInfo().getCode();
        request.amount = amount;
        request.cardId = secureCode.getCardId();
        request.cvv = secureCode.getCvv();
        request.locationInfo = DeviceInfoHelper.getLocationInfo(activity);

        new ApiTask(new ApiTask.ApiCallback<Long>() {
            private String status = null;
            @Override
            public Long call() throws ApiErrorException, ApiStatusException, PinException, ApiException {
                request.otp = "";
                MTMessageBuilder.MTPinResponse response = activity.getWallet().purchaseWithSecureCode(request, keyInfo);

                // The response status decides polling as in the other flows; a non-SUCCESS status
                // finishes with PAYMENT_ERROR 19.
                if (response.getStatus() == MTMessageBuilder.MTPinResponse.Status.SUCCESS) {
                    long start = System.currentTimeMillis();

                    do {
                        MTMessageBuilder.MTReceipt receipt = activity.getWallet().pollReceipt(response.getTransactionId());
                        if (receipt != null) {
                            if ("SUCCESS".equals(receipt.getStatus())) {
                                status = "SUCCESS";

                                if (mustValidate) {
                                    try {
                                        activity.getWallet().validateCard(true, secureCode.getCardId(), "");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                            } else {
                                status = "FAILED";
                            }

                            return response.getTransactionId();
                        }

                        try {
                            Thread.sleep(2000);
                        } catch (Exception e) {
                            // do nothing
                        }
                    } while (System.currentTimeMillis() - start <= 180000L);

                    status = "FAILED";
                    return response.getTransactionId();
                } else {
                    status = "ERROR";
                    return null;
                }
            }

            @Override
            public void onResult(Long result) {
                switch (status) {
                    case "SUCCESS":
                        // Unlike submitSecureCode, SUCCESS ends the payment here instead of
                        // starting another secure-code step.
                        activity.finishWithPaymentSuccess(Long.toString(result));
                        break;
                    case "FAILED":
                        activity.finishWithTxReference(Long.toString(result));
                        break;
                    case "ERROR":
                        activity.finishWithError(LibLiteErrors.PAYMENT_ERROR, 19);
                        break;
                    default:
                        return;
                }

                dismiss();
            }

            @Override
            public void onStatusError(Object error) {
                dismiss();
                activity.finishWithError(LibLiteErrors.NETWORK_ERROR, 17);
            }

            @Override
            public void onApiError(Object error) {
                dismiss();
                activity.finishWithError(LibLiteErrors.EXCEPTION_OCCURRED, 18);
            }
        }).execute();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.liblite_wait, container);
        // The user cannot cancel the dialog; the flows dismiss it when they finish.
        setCancelable(false);
        infoView = root.findViewById(R.id.info);
        infoView.setText(getString(R.string.text_processing_payment));
        return root;
    }
}
