/*
 * Retry step for LibLitePreRegActivity. It shows a ForcedTermsDialog, and accepting it loads cards
 * through RetryLoadRunnable.
 */
package com.dravalor.liblite.activity;

import com.dravalor.liblite.dialog.ForcedTermsDialog;

class RetryDialogTask implements Runnable {

        final LibLitePreRegActivity activity;

        final LibLiteLoading loading;

        RetryDialogTask(LibLitePreRegActivity activity, LibLiteLoading loading) {
            this.activity = activity;
            this.loading = loading;
        }

        @Override
        public void run() {
            ForcedTermsDialog dialog = new ForcedTermsDialog();
            dialog.setOnAccepted(new RetryLoadRunnable(this));
            dialog.show(activity.getSupportFragmentManager(), null);
            // Dismissed right after the terms dialog is shown, so the user sees the dialog in
            // place of the spinner.
            loading.dismiss();
        }
    }
