/*
 * Runnable that LibLiteWalletActivity passes to TransactionStatusChecker. It shows an MsisdnDialog
 * whose success reloads cards through LoadCardsCallback, then dismisses the loading dialog.
 */
package com.dravalor.liblite.activity;

import com.dravalor.liblite.dialog.MsisdnDialog;

class CardPromptTask implements Runnable {

        final LibLiteWalletActivity activity;

        final LibLiteLoading loading;

        CardPromptTask(LibLiteWalletActivity activity, LibLiteLoading loading) {
            this.activity = activity;
            this.loading = loading;
        }

        @Override
        public void run() {
            MsisdnDialog dialog = new MsisdnDialog();
            dialog.setOnSuccess(new LoadCardsCallback(this));
            dialog.show(activity.getSupportFragmentManager(), null);
            // The field keeps this loading instance so LoadCardsCallback can hand it to loadCards
            // later.
            loading.dismiss();
        }
    }
