/*
 * Asks for a new phone number and relinks the card set through setCard to it, reporting the
 * outcome to the listener set through setRelinkListener; both setters must be called before the
 * dialog is shown. onCreateView wires the country spinner, phone field and CountrySelectorTask,
 * which produces the validated number that onClick reads. relinkMsisdn runs the link call through
 * ApiTask. On FAILED or RELINK_REQUIRED it shows an error the user can retry from, and on SUCCESS
 * it saves the newest card and reports success. On network or API errors it dismisses the dialog
 * and ends the host activity with an error.
 */
package com.dravalor.liblite.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.dravalor.liblite.R;
import com.dravalor.liblite.activity.LibLiteErrors;
import com.dravalor.liblite.phone.CountryAdapter;
import com.dravalor.liblite.phone.CountrySelectorTask;
import com.dravalor.liblite.phone.PhoneTextWatcher;
import com.dravalor.liblite.internal.ApiTask;
import com.dravalor.liblite.internal.LibLiteDialog;
import com.dravalor.liblite.internal.ResultCallback;
import com.dravalor.nix.protobuf.MTMessageBuilder;

import app.nix.api.exception.ApiErrorException;
import app.nix.api.exception.ApiException;
import app.nix.api.exception.ApiStatusException;
import app.nix.api.exception.PinException;
import app.nix.api.model.LinkCardRequest;

/** Handles the process of relinking a card to a new phone number. */
public class MsisdnRelinkDialog extends LibLiteDialog implements View.OnClickListener {
    /** Holds the phone number box. */
    private EditText msisdnInput;

    /** Holds the country spinner. */
    private Spinner countrySpinner;

    /** Overlays the entire UI when loading. */
    private View loadingOverlay;

    /** Callback on result. */
    private ResultCallback relinkListener;

    /** Adapts the country list. */
    private CountryAdapter countryAdapter;

    /** Manages the country selection. */
    private CountrySelectorTask countrySelectionHandler;

    /** Card to relink. */
    private LinkCardRequest card;

    /**
     * Handle click events.
     * @param v The clicked view.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.proceed) {
            final String msisdn = countrySelectionHandler.getValidMsisdn();
            // A null number means the country handler couldn't validate the input, so the error
            // stays on the field and nothing is sent.
            if (msisdn == null) {
                msisdnInput.setError("Enter a valid mobile number");
                msisdnInput.requestFocus();
            } else {
                // The overlay covers the UI while the request runs. It is hidden again only on
                // FAILED or RELINK_REQUIRED, so it stays up after success.
                loadingOverlay.setVisibility(View.VISIBLE);
                getLibLiteActivity().hideKeyboard();
                relinkMsisdn(msisdn, card);
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setBackPressed(new Runnable() {
            @Override
            public void run() {
                // Back counts as a failed relink and reports to the listener before the dialog
                // closes.
                relinkListener.onFailure();
                dismiss();
            }
        });

        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.liblite_msisdn_relink, container);
        // Not cancelable, so touching outside or the default cancel doesn't close the dialog.
        setCancelable(false);
        view.findViewById(R.id.proceed).setOnClickListener(this);
        loadingOverlay = view.findViewById(R.id.loadingOverlay);
        msisdnInput = view.findViewById(R.id.msisdn);
        countrySpinner = view.findViewById(R.id.countrySelector);
        countryAdapter = new CountryAdapter(getActivity());
        // The handler ties the adapter, spinner and phone field together, and the text watcher
        // added below feeds it every edit, so getValidMsisdn reflects the current entry.
        countrySelectionHandler = new CountrySelectorTask(getActivity(), countryAdapter, countrySpinner, msisdnInput, null);
        countrySpinner.setAdapter(countryAdapter);
        countrySpinner.setOnItemSelectedListener(countrySelectionHandler);
        msisdnInput.addTextChangedListener(new PhoneTextWatcher(countrySelectionHandler));
        countrySelectionHandler.execute();
        return view;
    }

    /**
     * Relink a card to a new msisdn.
     * @param msisdn MSISDN to link to.
     * @param card Card to relink.
     */
    private void relinkMsisdn(final String msisdn, final LinkCardRequest card) {
        new ApiTask<>(new ApiTask.ApiCallback<MTMessageBuilder.MTCardResponse>() {
            @Override
            public MTMessageBuilder.MTCardResponse call() throws ApiErrorException, ApiStatusException, PinException, ApiException {
                // Writes into the request object passed to setCard, so the caller's request keeps
                // the new number afterwards.
                card.linkedMsisdn = msisdn;
                return getLibLiteActivity().getWallet().linkCard(card);
            }

            @Override
            public void onResult(MTMessageBuilder.MTCardResponse response) {
                // Statuses other than these three fall through with no action, leaving the overlay
                // shown.
                if (response.getStatus().equals(MTMessageBuilder.MTCardResponse.Status.FAILED)) {
                    msisdnInput.setError(getString(R.string.err_msisdn_relink_fail));
                    msisdnInput.requestFocus();
                    loadingOverlay.setVisibility(View.GONE);
                } else if (response.getStatus().equals(MTMessageBuilder.MTCardResponse.Status.RELINK_REQUIRED)) {
                    msisdnInput.setError(getString(R.string.err_msisdn_relink_again));
                    msisdnInput.requestFocus();
                    loadingOverlay.setVisibility(View.GONE);
                } else if (response.getStatus().equals(MTMessageBuilder.MTCardResponse.Status.SUCCESS)) {
                    // Takes the last card of the returned list as the relinked one and saves its
                    // id; for example, with three cards the index is 3 and element 2 is read.
                    int index = response.getCardList().getCardsList().size();
                    MTMessageBuilder.CardOption option = response.getCardList().getCardsList().get(index - 1);
                    getLibLiteActivity().saveCardId(option.getCardId());
                    relinkListener.onSuccess();
                }
            }

            @Override
            public void onStatusError(Object obj) {
                // Both error paths close the dialog and finish the host activity, each with its
                // own LibLiteErrors value and code.
                dismiss();
                getLibLiteActivity().finishWithError(LibLiteErrors.NETWORK_ERROR, 26);
            }

            @Override
            public void onApiError(Object obj) {
                dismiss();
                getLibLiteActivity().finishWithError(LibLiteErrors.EXCEPTION_OCCURRED, 27);
            }
        }).execute();
    }

    /**
     * Set the card to relink.
     * @param card Card to relink.
     */
    public void setCard(LinkCardRequest card) {
        this.card = card;
    }

    /**
     * Set the result listener.
     * @param listener Result listener.
     */
    public void setRelinkListener(ResultCallback listener) {
        this.relinkListener = listener;
    }
}
