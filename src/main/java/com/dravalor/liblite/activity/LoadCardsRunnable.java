/*
 * Success action for SilentRegistrationTask's MsisdnDialog. It loads cards on the pre-registration
 * activity with that task's loading dialog.
 */
package com.dravalor.liblite.activity;

class LoadCardsRunnable implements Runnable {

        final SilentRegistrationTask task;

        LoadCardsRunnable(SilentRegistrationTask task) {
            this.task = task;
        }

        @Override
        public void run() {
            task.activity.loadCards(task.loading);
        }
    }
