/*
 * Asks the user to confirm validation of the card set through setCardOption, whose hint is shown
 * in the message. Proceed calls validateCard with the card's ID in an ApiTask. On a result, the ID
 * of the last card in the returned list is saved and the listener is told of success. A
 * network-status failure ends the activity. An API failure instead hands control to the activity's
 * payment dialog. setCardOption and setListener must be called before the dialog is shown.
 */
package com.dravalor.liblite.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravalor.liblite.R;
import com.dravalor.liblite.activity.LibLiteActivity;
import com.dravalor.liblite.activity.LibLiteErrors;
import com.dravalor.liblite.internal.ApiTask;
import com.dravalor.liblite.internal.LibLiteDialog;
import com.dravalor.liblite.internal.ResultCallback;
import com.dravalor.nix.protobuf.MTMessageBuilder.CardOption;
import com.dravalor.nix.protobuf.MTMessageBuilder.MTCardValidateResponse;

import app.nix.api.exception.ApiErrorException;
import app.nix.api.exception.ApiException;
import app.nix.api.exception.ApiStatusException;
import app.nix.api.exception.PinException;

/**
 * Validate card dialog that allows the user to validate a card when
 * the card requires validation.
 */
public class ValidateCardDialog extends LibLiteDialog implements View.OnClickListener {
    private View loadingOverlay;
    private ResultCallback listener;
    private CardOption cardOption;

    private void validateCard(final LibLiteActivity activity) {
        new ApiTask(new ApiTask.ApiCallback<MTCardValidateResponse>() {
            @Override
            public MTCardValidateResponse call() throws ApiErrorException, ApiStatusException,
                    PinException, ApiException {
                // An empty string is passed as the third argument. ValidateDobDialog passes the
                // formatted date of birth there.
                return activity.getWallet().validateCard(true, cardOption.getCardId(), "");
            }

            @Override
            public void onResult(MTCardValidateResponse mtCardValidateResponse) {
                // The last card in the returned list is taken as the validated one. For example, a
                // list of 2 saves get(1).
                int index = mtCardValidateResponse.getCardList().getCardsList().size();
                getLibLiteActivity().saveCardId(mtCardValidateResponse.getCardList().getCardsList()
                        .get(index - 1).getCardId());
                listener.onSuccess();
            }

            @Override
            public void onStatusError(Object tag) {
                dismiss();
                activity.finishWithError(LibLiteErrors.NETWORK_ERROR, 7);
            }

            @Override
            public void onApiError(Object tag) {
                dismiss();
                // An API failure does not finish the activity. The activity shows its payment
                // dialog instead.
                activity.showPaymentDialog();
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
        View view = inflater.inflate(R.layout.liblite_card_validate_simple, container);
        setCancelable(false);
        view.findViewById(R.id.proceed).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.textView6)).setText(
                getString(R.string.text_card_unlock_simple, cardOption.getCardHint()));
        loadingOverlay = view.findViewById(R.id.loadingOverlay);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.proceed) {
            loadingOverlay.setVisibility(View.VISIBLE);
            validateCard(getLibLiteActivity());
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
