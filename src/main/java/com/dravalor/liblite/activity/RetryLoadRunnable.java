/*
 * Acceptance action for RetryDialogTask's terms dialog. It calls loadCards on the pre-registration
 * activity with the task's loading dialog.
 */
package com.dravalor.liblite.activity;

class RetryLoadRunnable implements Runnable {

        final RetryDialogTask task;

        RetryLoadRunnable(RetryDialogTask task) {
            this.task = task;
        }

        @Override
        public void run() {
            task.activity.loadCards(task.loading);
        }
    }
