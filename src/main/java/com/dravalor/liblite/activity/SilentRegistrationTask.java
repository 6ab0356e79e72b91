/*
 * Starts a fresh registration for LibLitePreRegActivity. It marks the registration as non-silent,
 * saves the current device id with UuidFileWriter, and replaces the activity's wallet client with
 * a new NixApi. It then shows an MsisdnDialog whose success loads cards through LoadCardsRunnable,
 * and dismisses the loading dialog.
 */
package com.dravalor.liblite.activity;

import app.nix.api.NixApi;
import app.nix.api.model.DeviceInfo;

import android.content.Context;

import com.dravalor.liblite.R;
import com.dravalor.liblite.dialog.MsisdnDialog;
import com.dravalor.liblite.internal.ContextHelper;
import com.dravalor.liblite.internal.RequestFactory;
import com.dravalor.liblite.internal.UuidFileWriter;

class SilentRegistrationTask implements Runnable {

        final LibLitePreRegActivity activity;

        final LibLiteLoading loading;

        SilentRegistrationTask(LibLitePreRegActivity activity, LibLiteLoading loading) {
            this.activity = activity;
            this.loading = loading;
        }

        @Override
        public void run() {
            // loadCards reads this flag later, so a success result from this path reports
            // OUT_SILENT_REGISTRATION as false.
            activity.silentRegistration = false;
            DeviceInfo sessionInfo = ContextHelper.getDeviceInfo(activity);
            // The device id is written out before the new client is built from ContextHelper's
            // device id.
            new UuidFileWriter(activity).save(sessionInfo.deviceId);
            // The new client is set before the MsisdnDialog appears, so it is in place before
            // LoadCardsRunnable can trigger loadCards.
            activity.wallet = new NixApi(activity.getGateway().getUrl(),
                    activity.getString(R.string.wallet_id),
                    ContextHelper.getDeviceId(activity),
                    activity,
                    new RequestFactory(),
                    ContextHelper.getAppVersion(activity),
                    ContextHelper.getSessionCallback(activity),
                    ContextHelper.getLocale(),
                    activity);

            MsisdnDialog dialog = new MsisdnDialog();
            dialog.setOnSuccess(new LoadCardsRunnable(this));
            dialog.show(activity.getSupportFragmentManager(), null);
            loading.dismiss();
        }
    }
