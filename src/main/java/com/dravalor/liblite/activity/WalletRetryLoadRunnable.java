/*
 * Acceptance action for WalletRetryDialogTask's terms dialog. It calls loadCards on the wallet
 * activity with the task's loading dialog.
 */
package com.dravalor.liblite.activity;

class WalletRetryLoadRunnable implements Runnable {

        final WalletRetryDialogTask task;

        WalletRetryLoadRunnable(WalletRetryDialogTask task) {
            this.task = task;
        }

        @Override
        public void run() {
            task.activity.loadCards(task.loading);
        }
    }
