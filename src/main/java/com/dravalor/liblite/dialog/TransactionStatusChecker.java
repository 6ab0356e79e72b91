/*
 * Starts a session in the background and routes the way that call ends to exactly one of the given
 * callbacks. call turns the outcome into a status string, with the first matching catch deciding
 * it, and onResult switches on that string once the task completes. Status and API failures
 * reported by ApiTask go to errorListener instead.
 */
package com.dravalor.liblite.dialog;

import com.dravalor.liblite.activity.LibLiteErrors;
import com.dravalor.liblite.internal.ApiTask;
import com.dravalor.liblite.internal.ErrorListener;

import app.nix.api.NixApi;
import app.nix.api.exception.ApiErrorException;
import app.nix.api.exception.ApiException;
import app.nix.api.exception.ApiStatusException;
import app.nix.api.exception.DeviceIdException;
import app.nix.api.exception.PinException;

public class TransactionStatusChecker {
    /**
     * onSuccess, smsRequired, forceTCs and errorListener are run without null checks, while
     * oldDeviceToken may be null.
     */
    public static void checkStatus(final NixApi api, final Runnable onSuccess, final Runnable smsRequired, final ErrorListener errorListener, final Runnable forceTCs, final Runnable oldDeviceToken) {
        new ApiTask<String>(new ApiTask.ApiCallback<String>() {
            @Override
            public String call() throws ApiStatusException {
                try {
                    api.createSession();
                    return "SUCCESS";
                } catch (PinException e) {
                    return "SMS";
                } catch (ApiErrorException e) {
                    // Only an API key error is reported as an error; any other ApiErrorException
                    // counts as success.
                    return e.isApiKeyError() ? "API_KEY_ERROR" : "SUCCESS";
                } catch (ApiException e) {
                    return "FORCE_TCS";
                } catch (DeviceIdException e) {
                    return "OLD_DEVICE_TOKEN";
                }
            }

            @Override
            public void onResult(String status) {
                switch (status) {
                    case "API_KEY_ERROR":
                        errorListener.onError(LibLiteErrors.INVALID_API_KEY_PARAMETER, 26);
                        break;
                    case "SMS":
                        smsRequired.run();
                        break;
                    case "FORCE_TCS":
                        forceTCs.run();
                        break;
                    case "OLD_DEVICE_TOKEN":
                        if (oldDeviceToken != null) {
                            oldDeviceToken.run();
                            break;
                        }
                        // without a handler for an old token, carry on as on success
                    default:
                        onSuccess.run();
                }
            }

            @Override
            public void onStatusError(Object obj) {
                // Network failures and other API failures report separate LibLiteErrors values,
                // with codes 9 and 10.
                errorListener.onError(LibLiteErrors.NETWORK_ERROR, 9);
            }

            @Override
            public void onApiError(Object obj) {
                errorListener.onError(LibLiteErrors.EXCEPTION_OCCURRED, 10);
            }
        }).execute();
    }
}
