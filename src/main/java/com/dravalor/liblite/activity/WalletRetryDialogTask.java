/*
 * Retry step for LibLiteWalletActivity. It shows a ForcedTermsDialog, and accepting it reloads
 * cards through WalletRetryLoadRunnable, then dismisses the loading dialog.
 */
package com.dravalor.liblite.activity;

import com.dravalor.liblite.dialog.ForcedTermsDialog;

class WalletRetryDialogTask implements Runnable {

        final LibLiteWalletActivity activity;

        final LibLiteLoading loading;

        WalletRetryDialogTask(LibLiteWalletActivity activity, LibLiteLoading loading) {
            this.activity = activity;
            this.loading = loading;
        }

        @Override
        public void run() {
            ForcedTermsDialog dialog = new ForcedTermsDialog();
            dialog.setOnAccepted(new WalletRetryLoadRunnable(this));
            dialog.show(activity.getSupportFragmentManager(), null);
            // The loading dialog is dismissed once the terms dialog is up. The same instance is
            // later given to loadCards.
            loading.dismiss();
        }
    }
