package com.dravalor.liblite.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dravalor.liblite.R;
import com.dravalor.liblite.activity.LibLiteActivity;
import com.dravalor.liblite.internal.ApiTask;
import com.dravalor.liblite.internal.LibLiteDialog;
import com.dravalor.liblite.internal.ResultCallback;
import com.dravalor.nix.protobuf.MTMessageBuilder.CardOption;
import com.dravalor.nix.protobuf.MTMessageBuilder.MTCardResponse;

import wallet.client.api.core.exception.ApiErrorException;
import wallet.client.api.core.exception.ApiException;
import wallet.client.api.core.exception.ApiStatusException;
import wallet.client.api.core.exception.PinException;

/**
 * Dialog for remove a selected card
 */
public class RemoveCardDialog extends LibLiteDialog implements View.OnClickListener {

    private View loadingOverlay;
    private ResultCallback listener;
    private CardOption cardOption;

    private void removeCard(final LibLiteActivity activity) {
        new ApiTask(new ApiTask.ApiCallback<MTCardResponse>() {
            @Override
            public MTCardResponse call() throws ApiErrorException, ApiStatusException,
                    PinException, ApiException {
                return activity.getWallet().removeCard(cardOption.getCardId());
            }

            @Override
            public void onResult(MTCardResponse mtCardResponse) {
                listener.onSuccess();
            }

            @Override
            public void onInterrupted(Object tag) {
                dismiss();
                activity.finishWithError(1, 7);
            }

            @Override
            public void onError(Object tag) {
                dismiss();
                activity.finishWithError(2, 8);
            }
        }).execute();
    }

    public void setListener(ResultCallback listener) {
        this.listener = listener;
    }

    public void setCardOption(CardOption cardOption) {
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
