/*
 * Runs the pre-registration flow and finishes with LIBLITE_REGISTRATION_SUCCESS once the wallet
 * has a card. validateCode optionally waits for a ConfirmDialog, then checkStatus shows one
 * loading dialog and passes it to every handler it gives TransactionStatusChecker. Several of
 * those handlers lead into loadCards, and each path dismisses that loading dialog.
 * SilentRegistrationTask clears silentRegistration before loadCards reads it, so the result intent
 * reports whether a new registration was made. Failures end through finishWithError or
 * finishWithLocation with a location code.
 */
package com.dravalor.liblite.activity;

import app.nix.api.exception.ApiErrorException;
import app.nix.api.exception.ApiException;
import app.nix.api.exception.ApiStatusException;
import app.nix.api.exception.PinException;

import android.content.Intent;

import com.dravalor.liblite.security.FeatureFlags;
import com.dravalor.liblite.dialog.AddCardDialog;
import com.dravalor.liblite.dialog.ConfirmDialog;
import com.dravalor.liblite.dialog.TransactionStatusChecker;
import com.dravalor.liblite.internal.ApiTask;
import com.dravalor.liblite.internal.ContextHelper;
import com.dravalor.liblite.internal.DeviceIdUpgrader;
import com.dravalor.liblite.internal.ErrorListener;
import com.dravalor.liblite.internal.ResultCallback;
import com.dravalor.nix.protobuf.MTMessageBuilder;

public class LibLitePreRegActivity extends LibLiteActivity {
    // Cleared when a new registration is performed instead of reusing an existing one
    boolean silentRegistration = true;

    /**
     * Lists cards on the wallet client from getWallet() through ApiTask, and dismisses the given
     * loading dialog in every callback.
     */
    void loadCards(final LibLiteLoading loading) {
        new ApiTask(new ApiTask.ApiCallback<MTMessageBuilder.MTCardList>() {
            @Override
            public MTMessageBuilder.MTCardList call() throws ApiErrorException, ApiStatusException, PinException, ApiException {
                return getWallet().listCards();
            }

            @Override
            public void onResult(MTMessageBuilder.MTCardList response) {
                loading.dismiss();
                // A null list counts as empty. The user must add a card before the activity can
                // finish with success.
                if (response == null || response.getCardsList().isEmpty()) {
                    AddCardDialog dialog = new AddCardDialog();
                    dialog.setListener(new ResultCallback() {
                        @Override
                        public void onSuccess() {
                            Intent intent = new Intent();
                            // A card was just added here, so the result always reports a
                            // non-silent registration, whatever silentRegistration holds.
                            intent.putExtra(OUT_SILENT_REGISTRATION, false);
                            setResult(LIBLITE_REGISTRATION_SUCCESS, intent);
                            finish();
                        }

                        @Override
                        public void onFailure() {
                            // Adding a card failed, so the activity ends through the base class
                            // with location 1 instead of a success result.
                            finishWithLocation(1);
                        }
                    });
                    dialog.show(getSupportFragmentManager(), null);
                } else {
                    Intent intent = new Intent();
                    // Stays true unless SilentRegistrationTask ran during this status check.
                    intent.putExtra(OUT_SILENT_REGISTRATION, silentRegistration);
                    setResult(LIBLITE_REGISTRATION_SUCCESS, intent);
                    finish();
                }
            }

            @Override
            public void onStatusError(Object e) {
                loading.dismiss();
                // A status error maps to NETWORK_ERROR with location 22, and an API error maps to
                // EXCEPTION_OCCURRED with location 23. This keeps the two failures apart.
                finishWithError(LibLiteErrors.NETWORK_ERROR, 22);
            }

            @Override
            public void onApiError(Object e) {
                loading.dismiss();
                finishWithError(LibLiteErrors.EXCEPTION_OCCURRED, 23);
            }
        }).execute();
    }

    /**
     * Shows one loading dialog and shares it with every handler below. Each handler is responsible
     * for dismissing it or passing it on.
     */
    private void checkStatus() {
        LibLiteLoading loading = new LibLiteLoading();
        loading.show(getSupportFragmentManager(), null);

        // Shared by the plain path and the device-id upgrade path, so both end in the same
        // loadCards call.
        Runnable callback = new Runnable() {
            @Override
            public void run() {
                loadCards(loading);
            }
        };

        // The arguments are, in order: the card-load callback, the new-registration task, an error
        // listener, the terms retry task, and a device-id upgrade runnable.
        TransactionStatusChecker.checkStatus(wallet,
                callback,
                new SilentRegistrationTask(this, loading),
                new ErrorListener() {
                    @Override
                    public void onError(int error, int location) {
                        loading.dismiss();
                        finishWithError(error, location);
                    }
                },
                new RetryDialogTask(this, loading), new Runnable() {
                    @Override
                    public void run() {
                        // The upgrader gets the same loading dialog and the card-load callback, so
                        // the flow can continue into loadCards after the upgrade.
                        DeviceIdUpgrader.upgradeDeviceId(loading, LibLitePreRegActivity.this, ContextHelper.getDeviceInfo(LibLitePreRegActivity.this), callback);
                    }
                });
    }

    /**
     * When the feature flag requires confirmation, checkStatus runs only after the ConfirmDialog
     * is confirmed. Otherwise it runs at once.
     */
    @Override
    protected void validateCode() {
        if (FeatureFlags.isConfirmRequired()) {
            ConfirmDialog dialog = new ConfirmDialog();
            dialog.setOnConfirm(new Runnable() {
                @Override
                public void run() {
                    checkStatus();
                }
            });
            dialog.show(getSupportFragmentManager(), null);
        } else {
            checkStatus();
        }
    }
}
