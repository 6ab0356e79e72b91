/*
 * Confirms removal of the card set through setCardOption. Proceed shows the overlay and calls
 * delinkCard with that card's ID in an ApiTask. Any response is reported to the listener as
 * success. Network or API failures close the dialog and end the activity with an error. Back press
 * reports failure. Both setters must be called before the user can press proceed or go back.
 */
package com.dravalor.liblite.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dravalor.liblite.R;
import com.dravalor.liblite.activity.LibLiteActivity;
import com.dravalor.liblite.activity.LibLiteErrors;
import com.dravalor.liblite.internal.ApiTask;
import com.dravalor.liblite.internal.LibLiteDialog;
import com.dravalor.liblite.internal.ResultCallback;
import com.dravalor.nix.protobuf.MTMessageBuilder.CardOption;
import com.dravalor.nix.protobuf.MTMessageBuilder.MTCardResponse;

import app.nix.api.exception.ApiErrorException;
import app.nix.api.exception.ApiException;
import app.nix.api.exception.ApiStatusException;
import app.nix.api.exception.PinException;

/**
 * Dialog for remove a selected card
 */
public class RemoveCardDialog extends LibLiteDialog implements View.OnClickListener {

    private View loadingOverlay;
    private ResultCallback listener;
    private CardOption cardOption;

    /**
     * The activity is captured when proceed is pressed, and both the request and the error
     * callbacks use that captured instance.
     */
    private void removeCard(final LibLiteActivity activity) {
        new ApiTask(new ApiTask.ApiCallback<MTCardResponse>() {
            @Override
            public MTCardResponse call() throws ApiErrorException, ApiStatusException,
                    PinException, ApiException {
                return activity.getWallet().delinkCard(cardOption.getCardId());
            }

            @Override
            public void onResult(MTCardResponse mtCardResponse) {
                // The reply's contents are not read, and this dialog is not dismissed here.
                listener.onSuccess();
            }

            @Override
            public void onStatusError(Object tag) {
                // Codes 7 and 8 separate network-status failures from other API failures.
                dismiss();
                activity.finishWithError(LibLiteErrors.NETWORK_ERROR, 7);
            }

            @Override
            public void onApiError(Object tag) {
                dismiss();
                activity.finishWithError(LibLiteErrors.EXCEPTION_OCCURRED, 8);
            }
        }).execute();
    }

    public void setListener(ResultCallback listener) {
        this.listener = listener;
    }

    public void setCardOption(CardOption cardOption) {
        // The card whose ID is sent to delinkCard.
        this.cardOption = cardOption;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.liblite_remove_card, container);
        setCancelable(false);
        view.findViewById(R.id.proceed).setOnClickListener(this);
        loadingOverlay = view.findViewById(R.id.loadingOverlay);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.proceed) {
            loadingOverlay.setVisibility(View.VISIBLE);
            removeCard(getLibLiteActivity());
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setBackPressed(new Runnable() {
            @Override
            public void run() {
                listener.onFailure();
                dismiss();
            }
        });
        return super.onCreateDialog(savedInstanceState);
    }
}
