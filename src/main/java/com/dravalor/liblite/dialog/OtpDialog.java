/*
 * Asks for the OTP sent by SMS and verifies it with activateSession. The code comes either from
 * manual entry or, when auto-retrieval is on, from an SMS caught through SmsRetriever. onCreate
 * starts retrieval if setAutoRetrieve(true) came first. onCreateView picks between a waiting
 * layout with a 30-second fallback and the manual layout. Both onClick and onSmsReceived end in
 * verifyOtp, whose SUCCESS saves the activity's MSISDN and runs onVerified.
 */
package com.dravalor.liblite.dialog;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.dravalor.liblite.R;
import com.dravalor.liblite.activity.LibLiteErrors;
import com.dravalor.liblite.internal.ApiTask;
import com.dravalor.liblite.internal.LibLiteDialog;
import com.dravalor.liblite.internal.MySMSBroadcastReceiver;
import com.dravalor.nix.protobuf.MTMessageBuilder;

import app.nix.api.exception.ApiErrorException;
import app.nix.api.exception.ApiException;
import app.nix.api.exception.ApiStatusException;

public class OtpDialog extends LibLiteDialog implements View.OnClickListener, MySMSBroadcastReceiver.SmsListener {
    private Runnable onVerified;
    private EditText otpInput = null;
    /**
     * Created with the dialog and registered only by startSmsRetrieval. It is set to null after
     * the first SMS, so it is unregistered at most once.
     */
    private MySMSBroadcastReceiver smsReceiver = new MySMSBroadcastReceiver();
    private View loadingOverlay;
    private View waitingLayout, manualLayout;
    /**
     * Must be set before onCreate runs, since it is read there to start retrieval. It also gates
     * the unregistering in onDestroy.
     */
    private boolean autoRetrieve = false;
    private boolean isSimReady() {
        TelephonyManager tm = (TelephonyManager) getLibLiteActivity()
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Only SIM_STATE_READY counts as ready; any other state sends the user to manual entry.
        return tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }
    /**
     * Prefixes "+" so the number is parsed as international with no default region. A valid number
     * is returned in national format; an invalid or unparseable one yields an empty string.
     */
    private String formatNumber(String msisdn) {
        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        try {
            Phonenumber.PhoneNumber phoneNumber = phoneNumberUtil.parse(
                    "+" + msisdn, null);
            if (phoneNumberUtil.isValidNumber(phoneNumber)) {
                return phoneNumberUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
            }
        } catch (NumberParseException ex) {
            // Do nothing here.
        }
        return "";
    }
    /**
     * Starts the retriever client, then registers the receiver on the activity for
     * SMS_RETRIEVED_ACTION, with this dialog as its listener.
     */
    private void startSmsRetrieval() {
        SmsRetriever.getClient(getActivity()).startSmsRetriever();
        if (smsReceiver != null) {
            smsReceiver.setListener(this);
            getActivity().registerReceiver(smsReceiver, new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION));
        }
    }
    private void scheduleManualFallback() {
        // new Handler() binds to the calling thread's looper, and onCreateView is the caller.
        // After 30000 ms the view switches to manual entry even if an SMS is still expected.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                waitingLayout.setVisibility(View.GONE);
                manualLayout.setVisibility(View.VISIBLE);
            }
        }, 30000L);
    }
    private void verifyOtp(final String code) {
        new ApiTask(new ApiTask.ApiCallback<MTMessageBuilder.MTSmsResponse.Status>() {
            @Override
            public MTMessageBuilder.MTSmsResponse.Status call() throws ApiErrorException, ApiStatusException, ApiException {
                return getLibLiteActivity().getWallet().activateSession(code);
            }

            @Override
            public void onResult(MTMessageBuilder.MTSmsResponse.Status result) {
                // Statuses other than the three handled here are ignored, which leaves the loading
                // overlay visible.
                switch (result) {
                    case SUCCESS:
                        getLibLiteActivity().saveMsisdn(getLibLiteActivity().getMsisdn()); // Save MSISDN only if OTP verified.
                        // This branch neither dismisses the dialog nor hides the overlay, and
                        // onVerified must have been set.
                        onVerified.run();
                        break;
                    case INVALID:
                        // INVALID keeps the dialog open for another try.
                        loadingOverlay.setVisibility(View.GONE);
                        otpInput.setError(getString(R.string.err_invalid_otp));
                        break;
                    case FAILED:
                        dismiss();
                        getLibLiteActivity().finishWithError(LibLiteErrors.OTP_ERROR, 13);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onStatusError(Object error) {
                // Network and API errors dismiss first and end the activity with codes 11 and 12;
                // FAILED uses 13.
                dismiss();
                getLibLiteActivity().finishWithError(LibLiteErrors.NETWORK_ERROR, 11);
            }

            @Override
            public void onApiError(Object error) {
                dismiss();
                getLibLiteActivity().finishWithError(LibLiteErrors.EXCEPTION_OCCURRED, 12);
            }
        }).execute();
    }
    public void setOnVerified(Runnable onVerified) {
        this.onVerified = onVerified;
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setBackPressed(new Runnable() {
            @Override
            public void run() {
                dismiss();
                getLibLiteActivity().finishWithLocation(3);
            }
        });
        return super.onCreateDialog(savedInstanceState);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (autoRetrieve) startSmsRetrieval();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.liblite_otp, container);
        setCancelable(false);
        root.findViewById(R.id.proceed).setOnClickListener(this);
        otpInput = root.findViewById(R.id.otp);
        loadingOverlay = root.findViewById(R.id.loadingOverlay);
        ((TextView) root.findViewById(R.id.textView5)).setText(getString(R.string.msg_otp2, formatNumber(getLibLiteActivity().getMsisdn())));
        waitingLayout = root.findViewById(R.id.waitingLayout);
        manualLayout = root.findViewById(R.id.manualLayout);
        // Manual entry is shown at once when RECEIVE_SMS is not granted or the SIM is not ready.
        // This check does not depend on autoRetrieve.
        if (ContextCompat.checkSelfPermission(getLibLiteActivity(), Manifest.permission.RECEIVE_SMS ) != PackageManager.PERMISSION_GRANTED
                || !isSimReady()) {
            waitingLayout.setVisibility(View.GONE);
            manualLayout.setVisibility(View.VISIBLE);
        } else {
            waitingLayout.setVisibility(View.VISIBLE);
            manualLayout.setVisibility(View.GONE);
            scheduleManualFallback();
        }
        return root;
    }
    public void setAutoRetrieve(boolean autoRetrieve) {
        this.autoRetrieve = autoRetrieve;
    }
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.proceed) {
            // Only a code of exactly five characters is sent; for example, "1234" gets the error
            // and no request.
            if (otpInput.getText().length() != 5) {
                otpInput.setError(getString(R.string.err_invalid_otp));
            } else {
                loadingOverlay.setVisibility(View.VISIBLE);
                getLibLiteActivity().hideKeyboard();
                verifyOtp(otpInput.getText().toString());
            }
        }
    }
    @Override
    public void onSmsReceived(String sms) {
        // The receiver was registered on the activity, so it is unregistered there, once.
        if (smsReceiver != null) {
            getActivity().unregisterReceiver(smsReceiver);
            smsReceiver = null;
        }
        waitingLayout.setVisibility(View.GONE);
        manualLayout.setVisibility(View.VISIBLE);
        // The retrieved text goes into the field and straight to verifyOtp, without the
        // five-character check in onClick.
        otpInput.setText(sms);
        loadingOverlay.setVisibility(View.VISIBLE);
        verifyOtp(otpInput.getText().toString());
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both conditions are needed. The receiver is registered only when autoRetrieve is set,
        // and it is null once onSmsReceived has unregistered it.
        if (smsReceiver != null && autoRetrieve) getActivity().unregisterReceiver(smsReceiver);
    }
}
