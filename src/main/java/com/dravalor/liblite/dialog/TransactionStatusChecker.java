package com.dravalor.liblite.dialog;

import com.dravalor.liblite.internal.ApiTask;
import com.dravalor.liblite.internal.ProgressListener;

import app.nix.api.NixApi;
import app.nix.api.exception.ApiErrorException;
import app.nix.api.exception.ApiException;
import app.nix.api.exception.ApiStatusException;
import app.nix.api.exception.DeviceIdException;
import app.nix.api.exception.PinException;

public class TransactionStatusChecker {
    public static void checkStatus(final NixApi api, final Runnable onSuccess, final Runnable smsRequired, final ProgressListener handler, final Runnable forceTCs, final Runnable oldDeviceToken) {
        new ApiTask<String>(new ApiTask.ApiCallback<String>() {
            @Override
            public String call() throws ApiStatusException {
                try {
                    api.createSession();
                    return "SUCCESS";
                } catch (PinException e) {
                    return "SMS";
                } catch (ApiErrorException e) {
                    return e.isApiKeyError() ? "API_KEY_ERROR" : "SUCCESS";
                } catch (ApiException e) {
                    return "FORCE_TCS";
                } catch (DeviceIdException e) {
                    return "OLD_DEVICE_TOKEN";
                }
            }

            @Override
            public void onResult(String obj) {
                switch (obj) {
                    case "API_KEY_ERROR":
                        handler.onProgress(6, 26);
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
                handler.onProgress(1, 9);
            }

            @Override
            public void onApiError(Object obj) {
                handler.onProgress(2, 10);
            }
        }).execute();
    }
}
