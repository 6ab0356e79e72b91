/*
 * Runs the wallet flow: it loads the user's cards, makes sure at least one exists, and shows them
 * in a WalletDialog until the user proceeds. validateCode optionally waits for confirmation, then
 * checkStatus shows a loading dialog and passes it to the handlers it gives
 * TransactionStatusChecker. Those handlers either load cards directly or go through a prompt,
 * terms or device-id step first. loadCards stores the list with setCardList before showing the
 * WalletDialog. Any change to the cards goes back through reloadCards, which starts loadCards
 * again with a new loading dialog.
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
import com.dravalor.liblite.dialog.WalletDialog;
import com.dravalor.liblite.internal.ApiTask;
import com.dravalor.liblite.internal.ContextHelper;
import com.dravalor.liblite.internal.DeviceIdUpgrader;
import com.dravalor.liblite.internal.ErrorListener;
import com.dravalor.liblite.internal.ResultCallback;
import com.dravalor.nix.protobuf.MTMessageBuilder;

public class LibLiteWalletActivity extends LibLiteActivity {
    /**
     * Lists cards through ApiTask, and dismisses the given loading dialog before it handles the
     * result or any error.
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
                // A null list counts as empty. After a card is added, reloadCards
                // loads again with a new loading dialog, so the prompt repeats until cards exist
                // or adding fails.
                if (response == null || response.getCardsList().isEmpty()) {
                    AddCardDialog dialog = new AddCardDialog();
                    dialog.setListener(new ResultCallback() {
                        @Override
                        public void onSuccess() {
                            reloadCards();
                        }

                        @Override
                        public void onFailure() {
                            // A failed add still finishes with LIBLITE_WALLET_SUCCESS and an
                            // intent with no extras, so callers cannot tell it apart from
                            // proceeding.
                            Intent intent = new Intent();
                            setResult(LIBLITE_WALLET_SUCCESS, intent);
                            finish();
                        }
                    });
                    dialog.show(getSupportFragmentManager(), null);
                } else {
                    // The list is stored before the dialog opens, so the WalletDialog is shown
                    // only after setCardList has received it.
                    setCardList(response);
                    showWalletDialog();
                }
            }

            @Override
            public void onStatusError(Object e) {
                loading.dismiss();
                // Location 22 marks a status error and location 23 an API error, matching the
                // pre-registration activity.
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
     * Creates the loading dialog that all handlers share. Each one dismisses it, hands it to
     * loadCards, or passes it to the upgrader.
     */
    private void checkStatus() {
        LibLiteLoading loading = new LibLiteLoading();
        loading.show(getSupportFragmentManager(), null);

        Runnable callback = new Runnable() {
            @Override
            public void run() {
                loadCards(loading);
            }
        };

        // Same argument order as the pre-registration flow. The wallet versions of the prompt and
        // retry tasks take this activity so their follow-up calls reach this loadCards.
        TransactionStatusChecker.checkStatus(wallet,
                callback,
                new CardPromptTask(this, loading),
                new ErrorListener() {
                    @Override
                    public void onError(int error, int location) {
                        loading.dismiss();
                        finishWithError(error, location);
                    }
                },
                new WalletRetryDialogTask(this, loading),
                new Runnable() {
                    @Override
                    public void run() {
                        // The upgrader receives the card-load callback, so a successful upgrade
                        // can continue into the same loadCards call as the plain path.
                        DeviceIdUpgrader.upgradeDeviceId(loading, LibLiteWalletActivity.this, ContextHelper.getDeviceInfo(LibLiteWalletActivity.this), callback);
                    }
                });
    }

    /**
     * Proceeding finishes the activity with success. A change to the cards reloads the list, which
     * opens a new WalletDialog once the reload has a non-empty result.
     */
    private void showWalletDialog() {
        WalletDialog walletDialog = new WalletDialog();
        walletDialog.setListener(new WalletDialog.WalletListener() {
            @Override
            public void onProceed() {
                Intent intent = new Intent();
                setResult(LIBLITE_WALLET_SUCCESS, intent);
                finish();
            }

            @Override
            public void onCardsChanged() {
                reloadCards();
            }
        });
        walletDialog.show(getSupportFragmentManager(), null);
    }

    /**
     * With the confirm flag set, checkStatus waits for the ConfirmDialog. Otherwise it starts
     * straight away.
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

    /**
     * Shows a fresh loading dialog and reloads cards. It runs after a card is added or the cards
     * change.
     */
    public void reloadCards() {
        // A new loading instance is needed because loadCards dismisses whatever instance it is
        // given, and earlier ones are already dismissed.
        LibLiteLoading loading = new LibLiteLoading();
        loading.show(getSupportFragmentManager(), null);
        loadCards(loading);
    }
}
