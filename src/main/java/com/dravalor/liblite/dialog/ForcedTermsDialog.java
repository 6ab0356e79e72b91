/*
 * Requires the user to accept the terms before continuing. Proceed shows the overlay and calls
 * acceptTerms on the wallet in an ApiTask. Any returned response runs the onAccepted runnable and
 * closes the dialog. Network or API failures, and the back key, end the activity with an error, so
 * the user cannot get past this dialog without accepting.
 */
package com.dravalor.liblite.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dravalor.liblite.R;
import com.dravalor.liblite.activity.LibLiteErrors;
import com.dravalor.liblite.internal.ApiTask;
import com.dravalor.liblite.internal.LibLiteDialog;
import com.dravalor.nix.protobuf.MTMessageBuilder.MTApiResponse;

import app.nix.api.exception.ApiErrorException;
import app.nix.api.exception.ApiException;
import app.nix.api.exception.ApiStatusException;
import app.nix.api.exception.PinException;

/**
 * Dialog that asks the user to accept the terms and conditions.
 */
public class ForcedTermsDialog extends LibLiteDialog implements View.OnClickListener {

    /**
     * Must be set through setOnAccepted before proceed is pressed. It runs before the dialog is
     * dismissed.
     */
    private Runnable onAccepted;
    private View loadingOverlay;

    private void acceptTerms() {
        new ApiTask(new ApiTask.ApiCallback<MTApiResponse>() {
            @Override
            public MTApiResponse call() throws ApiErrorException, ApiStatusException,
                    PinException, ApiException {
                return getLibLiteActivity().getWallet().acceptTerms();
            }

            @Override
            public void onResult(MTApiResponse mtApiResponse) {
                // The response's contents are not read. Any response counts as accepted.
                loadingOverlay.setVisibility(View.GONE);
                onAccepted.run();
                dismiss();
            }

            @Override
            public void onStatusError(Object tag) {
                // Unlike the card dialogs, the activity is finished before this dialog is
                // dismissed. Codes 20 and 21 tell the two failure kinds apart.
                getLibLiteActivity().finishWithError(LibLiteErrors.NETWORK_ERROR, 20);
                dismiss();
            }

            @Override
            public void onApiError(Object tag) {
                getLibLiteActivity().finishWithError(LibLiteErrors.EXCEPTION_OCCURRED, 21);
                dismiss();
            }

        }).execute();
    }

    public void setOnAccepted(Runnable onAccepted) {
        this.onAccepted = onAccepted;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.liblite_forced_terms, container);
        setCancelable(false);
        view.findViewById(R.id.proceed).setOnClickListener(this);
        loadingOverlay = view.findViewById(R.id.loadingOverlay);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.proceed) {
            loadingOverlay.setVisibility(View.VISIBLE);
            acceptTerms();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Going back is treated as rejecting the terms and finishes the activity with that error.
        setBackPressed(new Runnable() {
            @Override
            public void run() {
                dismiss();
                getLibLiteActivity().finishWithError(LibLiteErrors.REJECTED_TERMS_AND_CONDITIONS, 1);
            }
        });
        return super.onCreateDialog(savedInstanceState);
    }
}
