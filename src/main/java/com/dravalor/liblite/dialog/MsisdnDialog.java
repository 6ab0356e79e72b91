/*
 * Collects the user's phone number, requests an OTP SMS for it, then hands over to OtpDialog. On
 * proceed, onClick takes the validated number from the CountrySelectorTask built in onCreateView,
 * stores it on the activity and calls requestOtp. The request runs in an ApiTask. A SUCCESS status
 * opens OtpDialog and dismisses this dialog; any other status marks the field as invalid; network
 * or API errors end the activity. setHash and setOnSuccess must be called before proceed is
 * pressed.
 */
package com.dravalor.liblite.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dravalor.liblite.R;
import com.dravalor.liblite.activity.LibLiteErrors;
import com.dravalor.liblite.phone.CountryAdapter;
import com.dravalor.liblite.phone.CountrySelectorTask;
import com.dravalor.liblite.phone.PhoneTextWatcher;
import com.dravalor.liblite.internal.ApiTask;
import com.dravalor.liblite.internal.LibLiteDialog;
import com.dravalor.nix.protobuf.MTMessageBuilder;

import app.nix.api.exception.ApiErrorException;
import app.nix.api.exception.ApiException;
import app.nix.api.exception.ApiStatusException;
import app.nix.api.exception.PinException;

public class MsisdnDialog extends LibLiteDialog implements View.OnClickListener {
    private EditText msisdnInput;
    private CountrySelectorTask phoneHelper; // Helper for handling user interaction with the phone input.
    private View loadingOverlay;
    private String hash;
    /**
     * Not run here. It is passed on to OtpDialog as its onVerified callback, so it fires only
     * after the code is verified.
     */
    private Runnable onSuccess;
    /**
     * Sends the SMS with the app hash only for a non-null, non-empty hash. The same test decides
     * whether the OTP dialog auto-retrieves the SMS.
     */
    private void requestOtp(final String msisdn) {
        new ApiTask(new ApiTask.ApiCallback<MTMessageBuilder.MTSmsResponse>() {
            @Override
            public MTMessageBuilder.MTSmsResponse call() throws ApiErrorException, ApiStatusException, PinException, ApiException {
                if(hash != null && !hash.isEmpty()) {
                    return getLibLiteActivity().getWallet().sendSmsWithHash(msisdn, hash);
                } else {
                    return getLibLiteActivity().getWallet().sendSms(msisdn);
                }
            }

            @Override
            public void onResult(MTMessageBuilder.MTSmsResponse result) {
                if (result.getStatus().equals(MTMessageBuilder.MTSmsResponse.Status.SUCCESS)) {
                    loadingOverlay.setVisibility(View.GONE);
                    // with the app hash in the SMS, add auto retrieve
                    OtpDialog dialog = new OtpDialog();
                    // The caller's onSuccess becomes the OTP dialog's onVerified. setAutoRetrieve
                    // must come before show because OtpDialog reads the flag in its onCreate.
                    dialog.setOnVerified(onSuccess);
                    if(hash != null && !hash.isEmpty()) {
                        dialog.setAutoRetrieve(true);
                    }
                    dialog.show(getLibLiteActivity().getSupportFragmentManager(), null);
                    dismiss();
                } else { // In case MSISDN is invalid
                    // A non-SUCCESS status keeps this dialog open and hides the overlay, so the
                    // user can correct the number and press proceed again; that new attempt
                    // overwrites the MSISDN stored on the activity.
                    msisdnInput.setError(getString(R.string.err_msisdn_api));
                    msisdnInput.requestFocus();
                    loadingOverlay.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onStatusError(Object error) {
                // A network-level failure ends the whole flow with its own code, 20, which differs
                // from the 21 used for API errors below.
                getLibLiteActivity().finishWithError(LibLiteErrors.NETWORK_ERROR, 20);
                dismiss();
            }

            @Override
            public void onApiError(Object error) {
                getLibLiteActivity().finishWithError(LibLiteErrors.EXCEPTION_OCCURRED, 21);
                dismiss();
            }
        }).execute();
    }
    public void setOnSuccess(Runnable onSuccess) {
        this.onSuccess = onSuccess;
    }
    public void setHash(String hash) {
        this.hash = hash;
    }
    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The back-press action dismisses and ends the whole activity with location 4. Each dialog
        // passes its own value here: ConfirmDialog 5, OtpDialog 3, WalletDialog 2.
        setBackPressed(new Runnable() {
            @Override
            public void run() {
                dismiss();
                getLibLiteActivity().finishWithLocation(4);
            }
        });
        return super.onCreateDialog(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.liblite_register, container);
        setCancelable(false);
        root.findViewById(R.id.proceed).setOnClickListener(this);
        ((TextView) root.findViewById(R.id.textView8)).setMovementMethod(LinkMovementMethod.getInstance());
        msisdnInput = root.findViewById(R.id.msisdn);
        loadingOverlay = root.findViewById(R.id.loadingOverlay);
        Spinner countrySelector = root.findViewById(R.id.countrySelector);
        // Set helper for the country selector.
        CountryAdapter adapter = new CountryAdapter(getActivity());
        // One CountrySelectorTask serves two roles: it is the spinner's selection listener and,
        // through PhoneTextWatcher, the number field's watcher. It gets the activity's suggested
        // MSISDN and is started by execute only after both are attached.
        phoneHelper = new CountrySelectorTask(getActivity(), adapter, countrySelector, msisdnInput, getLibLiteActivity().getSuggestedMsisdn());
        countrySelector.setAdapter(adapter);
        countrySelector.setOnItemSelectedListener(phoneHelper);
        msisdnInput.addTextChangedListener(new PhoneTextWatcher(phoneHelper));
        phoneHelper.execute();
        return root;
    }
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.proceed) {
            final String msisdn = phoneHelper.getValidMsisdn();
            // A null result means no valid number, so the field shows an error and no request is
            // sent.
            if (msisdn == null) {
                msisdnInput.setError(getString(R.string.err_enter_valid_msisdn));
                msisdnInput.requestFocus();
            } else {
                // The overlay stays up until the result in requestOtp hides it or the dialog
                // closes.
                loadingOverlay.setVisibility(View.VISIBLE);
                // The activity keeps the validated value the server gets too.
                // OtpDialog later formats it and saves it on success.
                getLibLiteActivity().setMsisdn(msisdn);
                getLibLiteActivity().hideKeyboard();
                requestOtp(msisdn);
            }
        }
    }
}
