/*
 * Runnable used by CardPromptTask as the MsisdnDialog success action. It reloads the wallet
 * activity's cards with the task's loading dialog.
 */
package com.dravalor.liblite.activity;

class LoadCardsCallback implements Runnable {

        final CardPromptTask task;

        LoadCardsCallback(CardPromptTask task) {
            this.task = task;
        }

        @Override
        public void run() {
            task.activity.loadCards(task.loading);
        }
    }
