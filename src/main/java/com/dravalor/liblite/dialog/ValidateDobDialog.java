/*
 * Validates a card by asking for the holder's date of birth. The entry is checked and reformatted
 * to yyyy-MM-dd, then sent with the card ID to validateCard. If the reply carries the exact
 * success message, the last card's ID is saved and the listener succeeds. Any other reply shows an
 * AlertDialog whose action saves the same card and also succeeds. After a network-status failure,
 * the card list is fetched to save the last card, and an API failure reports success directly.
 * setCardOption and setListener must be called before the dialog is shown.
 */
package com.dravalor.liblite.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dravalor.liblite.R;
import com.dravalor.liblite.activity.LibLiteActivity;
import com.dravalor.liblite.formatter.DobFormatWatcher;
import com.dravalor.liblite.internal.ApiTask;
import com.dravalor.liblite.internal.LibLiteDialog;
import com.dravalor.liblite.internal.ResultCallback;
import com.dravalor.nix.protobuf.MTMessageBuilder.CardOption;
import com.dravalor.nix.protobuf.MTMessageBuilder.MTCardList;
import com.dravalor.nix.protobuf.MTMessageBuilder.MTCardValidateResponse;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.nix.api.exception.ApiErrorException;
import app.nix.api.exception.ApiException;
import app.nix.api.exception.ApiStatusException;
import app.nix.api.exception.PinException;

/**
 * Validate DoB dialog that allows the user to add their DoB in
 * order to validate the card
 */
public class ValidateDobDialog extends LibLiteDialog implements View.OnClickListener {

    private View loadingOverlay;
    private EditText dobInput;
    private ResultCallback listener;
    private CardOption cardOption;

    /**
     * The activity and the formatted date are captured as finals so the ApiTask callbacks can use
     * them.
     */
    private void validateDob(final LibLiteActivity activity, final String dob) {
        new ApiTask(new ApiTask.ApiCallback<MTCardValidateResponse>() {
            @Override
            public MTCardValidateResponse call() throws ApiErrorException, ApiStatusException,
                    PinException, ApiException {
                return activity.getWallet().validateCard(true, cardOption.getCardId(), dob);
            }

            @Override
            public void onResult(MTCardValidateResponse mtCardValidateResponse) {
                // The dialog is dismissed before any branch runs, so the follow-up AlertDialog is
                // shown through the activity's fragment manager, not this dialog's.
                dismiss();
                // The branch depends on an exact match with the server's message text. Any
                // difference in wording takes the alert path.
                if (mtCardValidateResponse.getMessage().equals("Your card has been added")) {
                    int index = mtCardValidateResponse.getCardList().getCardsList().size();
                    getLibLiteActivity().saveCardId(mtCardValidateResponse.getCardList().getCardsList()
                            .get(index - 1).getCardId());
                    listener.onSuccess();
                } else {
                    AlertDialog alert = new AlertDialog();
                    alert.setMessage(getString(R.string.err_invalid_validate_dob));
                    alert.setAction(new Runnable() {
                        @Override
                        public void run() {
                            // The alert's action repeats the success path once the user
                            // acknowledges: the last card's ID is saved and onSuccess is called.
                            int index = mtCardValidateResponse.getCardList().getCardsList().size();
                            activity.saveCardId(mtCardValidateResponse.getCardList().getCardsList()
                                    .get(index - 1).getCardId());
                            listener.onSuccess();
                        }
                    });
                    alert.show(activity.getSupportFragmentManager(), null);
                }
            }

            @Override
            public void onStatusError(Object tag) {
                // A network-status failure falls back to listCards. If that succeeds, its last
                // card is saved as the validated one. If it fails, the dialog only closes, and the
                // listener is not called.
                new ApiTask(new ApiTask.ApiCallback<MTCardList>() {
                    @Override
                    public MTCardList call() throws ApiErrorException, ApiStatusException,
                            PinException, ApiException {
                        return activity.getWallet().listCards();
                    }

                    @Override
                    public void onResult(MTCardList mtCardList) {
                        int index = mtCardList.getCardsList().size();
                        getLibLiteActivity().saveCardId(mtCardList.getCardsList().get(index - 1).getCardId());
                        listener.onSuccess();
                    }

                    @Override
                    public void onStatusError(Object interruptTag) {
                        dismiss();
                    }

                    @Override
                    public void onApiError(Object errorTag) {
                        dismiss();
                    }
                }).execute();
            }

            @Override
            public void onApiError(Object errorTag) {
                // An API failure is still reported to the listener as success.
                listener.onSuccess();
            }
        }).execute();
    }

    /**
     * Like AddCardDialog's conversion, it strictly parses dd/MM/yyyy, but it outputs yyyy-MM-dd.
     * For example, "05/09/1990" becomes "1990-09-05". Wrong length or an impossible date returns
     * null.
     */
    private String formatDob(String dateOfBirth)  {
        if (dateOfBirth.length() != 10) {
            return null;
        }
        try {
            DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
            df.setLenient(false);
            Date readDate = df.parse(dateOfBirth);
            SimpleDateFormat newDF = new SimpleDateFormat("yyyy-MM-dd");
            return newDF.format(readDate);
        } catch (ParseException e) {
            return null;
        }
    }

    public void setListener(ResultCallback listener) {
        this.listener = listener;
    }

    public void setCardOption(CardOption cardOption) {
        this.cardOption = cardOption;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.liblite_card_validate_dob, container);
        setCancelable(false);
        view.findViewById(R.id.proceed).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.textView6)).setText(
                getString(R.string.text_card_unlock_dob, cardOption.getCardHint()));
        dobInput = view.findViewById(R.id.dateOfBirth);
        dobInput.addTextChangedListener(new DobFormatWatcher());
        loadingOverlay = view.findViewById(R.id.loadingOverlay);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.proceed) {
            // An invalid date keeps the dialog open with an error on the field, and no request is
            // sent.
            String dob = formatDob(dobInput.getText().toString());
            if (dob == null) {
                dobInput.setError(getString(R.string.err_enter_dob));
                dobInput.requestFocus();
                loadingOverlay.setVisibility(View.GONE);
                return;
            }
            loadingOverlay.setVisibility(View.VISIBLE);
            validateDob(getLibLiteActivity(), dob);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back press reports failure to the listener and then closes the dialog.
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
