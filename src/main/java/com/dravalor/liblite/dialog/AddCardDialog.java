/*
 * Collects a new card's number, holder name, expiry, date of birth and account, then links it in
 * two network steps. onClick runs local checks (a Luhn check and a holder-name length) and shows
 * the loading overlay. lookupBin then asks the wallet which extra fields this card needs,
 * validates only those, builds a LinkCardRequest and passes it to submitCard. submitCard acts on
 * the link status. The view fields are assigned in onCreateView, and setListener must be called
 * before the dialog is shown, because success, relink and back-press paths all call the listener.
 */
package com.dravalor.liblite.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.dravalor.liblite.R;
import com.dravalor.liblite.activity.LibLiteErrors;
import com.dravalor.liblite.formatter.CardNumberWatcher;
import com.dravalor.liblite.formatter.DobFormatWatcher;
import com.dravalor.liblite.formatter.GroupingSlashWatcher;
import com.dravalor.liblite.internal.ApiTask;
import com.dravalor.liblite.internal.DeviceInfoHelper;
import com.dravalor.liblite.internal.LibLiteDialog;
import com.dravalor.liblite.internal.ResultCallback;
import com.dravalor.nix.protobuf.MTMessageBuilder.MTBinInfo;
import com.dravalor.nix.protobuf.MTMessageBuilder.MTCardResponse;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import app.nix.api.exception.ApiErrorException;
import app.nix.api.exception.ApiException;
import app.nix.api.exception.ApiStatusException;
import app.nix.api.exception.PinException;
import app.nix.api.model.LinkCardRequest;

/**
 * Add card dialog that displays the fields to add a new card
 */
public class AddCardDialog extends LibLiteDialog implements View.OnClickListener {
    /**
     * Shown while a request is running. Every path that hands control back to the user for editing
     * hides it again.
     */
    private View loadingOverlay;
    /**
     * Receives onSuccess when a card is linked and onFailure on back press. It is also passed on
     * to any replacement AddCardDialog created after a failed relink.
     */
    private ResultCallback listener;
    private EditText dateOfBirthInput = null;
    private EditText cardNumberInput = null;
    private EditText expiryInput = null;
    private EditText cardHolderInput = null;
    /**
     * Read only after lookupBin has made accountLayout visible, so an account is chosen only when
     * the card needs one.
     */
    private Spinner accountSpinner = null;
    private View accountLayout;

    /**
     * Runs linkCard in ApiTask.call() and handles the reply in onResult. FAILED marks the card
     * field and keeps the dialog open for another try. RELINK_REQUIRED hands the same request to
     * MsisdnRelinkDialog and dismisses this dialog. SUCCESS stores the ID of the newest card and
     * reports success.
     */
    private void submitCard(LinkCardRequest request) {
        new ApiTask(new ApiTask.ApiCallback<MTCardResponse>() {
            @Override
            public MTCardResponse call() throws ApiErrorException, ApiStatusException,
                    PinException, ApiException {
                return getLibLiteActivity().getWallet().linkCard(request);
            }

            @Override
            public void onResult(MTCardResponse mtCardResponse) {
                if (mtCardResponse.getStatus().equals(MTCardResponse.Status.FAILED)) {
                    cardNumberInput.setError(getString(R.string.err_linking_card));
                    cardNumberInput.requestFocus();
                    loadingOverlay.setVisibility(View.GONE);
                } else if (mtCardResponse.getStatus() == MTCardResponse.Status.RELINK_REQUIRED) {
                    MsisdnRelinkDialog dialog = new MsisdnRelinkDialog();
                    dialog.setCard(request);
                    // The activity is captured before dismiss() runs below, so the relink failure
                    // callback can still reach a fragment manager after this dialog is gone.
                    FragmentActivity activity = getActivity();
                    dialog.setRelinkListener(new ResultCallback() {
                        @Override
                        public void onSuccess() {
                            listener.onSuccess();
                        }

                        @Override
                        public void onFailure() {
                            // A fresh dialog is built because this instance was already dismissed
                            // when the relink dialog opened. The same listener keeps the caller's
                            // callbacks intact.
                            AddCardDialog dialog = new AddCardDialog();
                            dialog.setListener(listener);
                            if (activity != null) {
                                dialog.show(activity.getSupportFragmentManager(), null);
                            }
                        }
                    });
                    // If the dialog is already detached, the relink dialog is not shown, but this
                    // dialog is still dismissed.
                    if (activity != null) {
                        dialog.show(activity.getSupportFragmentManager(), null);
                    }
                    dismiss();
                } else if (mtCardResponse.getStatus() == MTCardResponse.Status.SUCCESS) {
                    // The newly linked card is taken to be the last entry in the returned list.
                    // For example, with 3 cards, index is 3 and get(2) is saved.
                    int index = mtCardResponse.getCardList().getCardsList().size();
                    getLibLiteActivity().saveCardId(mtCardResponse.getCardList().getCardsList()
                            .get(index - 1).getCardId());
                    listener.onSuccess();
                    dismiss();
                }
            }

            @Override
            public void onStatusError(Object tag) {
                // Network-status and API failures both close the dialog and end the activity with
                // an error, each with its own code (5 or 6).
                dismiss();
                getLibLiteActivity().finishWithError(LibLiteErrors.NETWORK_ERROR, 5);
            }

            @Override
            public void onApiError(Object tag) {
                dismiss();
                getLibLiteActivity().finishWithError(LibLiteErrors.EXCEPTION_OCCURRED, 6);
            }
        }).execute();
    }

    /**
     * bin is the full digits-only card number built in onClick, and it is also sent as
     * request.cardNumber. The checks run in order: card supported, then expiry, date of birth,
     * holder name and account. The first failure marks its field, hides the overlay and returns,
     * so the user can correct it and press proceed again, which repeats the lookup.
     */
    private void lookupBin(String bin) {
        new ApiTask(new ApiTask.ApiCallback<MTBinInfo>() {
            @Override
            public MTBinInfo call() throws ApiErrorException, ApiStatusException,
                    PinException, ApiException {
                return getLibLiteActivity().getWallet().getBinInfo(bin);
            }

            @Override
            public void onResult(MTBinInfo binInfo) {
                LinkCardRequest request = new LinkCardRequest();
                if (!binInfo.getCardSupported()) {
                    cardNumberInput.setError(getString(R.string.err_card_not_supported));
                    cardNumberInput.requestFocus();
                    loadingOverlay.setVisibility(View.GONE);
                    return;
                }
                if (binInfo.getNeedExp()) {
                    boolean validExpiry = isValidExpiry(expiryInput.getText().toString());
                    if (!validExpiry) {
                        expiryInput.setError(getString(R.string.err_invalid_expiry));
                        expiryInput.requestFocus();
                        loadingOverlay.setVisibility(View.GONE);
                        return;
                    }
                    // Expiry is read as MM/YY. For "07/27", characters 0–1 give month "07" and
                    // characters 3–4 give year "27".
                    request.expiryYear = expiryInput.getText().toString().substring(3, 5);
                    request.expiryMonth = expiryInput.getText().toString().substring(0, 2);
                }
                if (binInfo.getNeedDob()) {
                    String dob = formatDobForRequest(dateOfBirthInput.getText().toString());
                    if (dob == null) {
                        dateOfBirthInput.setError(getString(R.string.err_enter_dob));
                        dateOfBirthInput.requestFocus();
                        loadingOverlay.setVisibility(View.GONE);
                        return;
                    }
                    request.dateOfBirth = dob;
                }
                if (binInfo.getNeedCardHolderName()) {
                    request.cardHolderName = cardHolderInput.getText().toString();
                }
                if (binInfo.getNeedAccount()) {
                    // The account step takes two passes. The first lookup that needs an account
                    // only reveals the row and stops. The next press of proceed runs a new lookup
                    // and then reads the selected account.
                    if (accountLayout.getVisibility() == View.GONE ||
                            accountLayout.getVisibility() == View.INVISIBLE) {
                        accountLayout.setVisibility(View.VISIBLE);
                        loadingOverlay.setVisibility(View.GONE);
                        return;
                    }
                    // The cast assumes the spinner's adapter holds String items.
                    request.account = (String) accountSpinner.getSelectedItem();
                }
                request.cardNumber = bin;
                // Location info from the hosting activity is attached just before submission.
                request.locationInfo = DeviceInfoHelper.getLocationInfo(getActivity());
                submitCard(request);
            }

            @Override
            public void onStatusError(Object tag) {
                dismiss();
                getLibLiteActivity().finishWithError(LibLiteErrors.NETWORK_ERROR, 3);
            }

            @Override
            public void onApiError(Object tag) {
                dismiss();
                getLibLiteActivity().finishWithError(LibLiteErrors.EXCEPTION_OCCURRED, 4);
            }
        }).execute();
    }

    /**
     * Converts a dd/MM/yyyy entry into yyyyMMdd, for example "05/09/1990" to "19900905". Parsing
     * is strict, so "31/02/1990" is rejected. Any entry that is not exactly 10 characters, or that
     * fails to parse, returns null, and the caller then shows the date-of-birth error.
     */
    private String formatDobForRequest(String dateOfBirth)  {
        if (dateOfBirth.length() != 10) {
            return null;
        }
        try {
            DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
            df.setLenient(false);
            Date readDate = df.parse(dateOfBirth);
            SimpleDateFormat newDF = new SimpleDateFormat("yyyyMMdd");
            return newDF.format(readDate);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Accepts a 5-character MM/YY value whose month is 1–12 and that is not before the current
     * month. With the current date in March 2025, "02/25" fails, while "03/25" and "01/26" pass.
     * The character at index 2 is not checked.
     */
    private boolean isValidExpiry(String expiry) {
        if (expiry.length() != 5) {
            return false;
        }
        int month, year;
        try {
            month = Integer.parseInt(expiry.substring(0, 2));
            year = Integer.parseInt(expiry.substring(3, 5));
            if (month < 1 || month > 12) {
                return false;
            }
        } catch (NumberFormatException nfe) {
            return false;
        }
        // Only the last two digits of the year are compared, to match the two-digit YY entry.
        int currentYear = Calendar.getInstance().get(Calendar.YEAR) % 100;
        // Calendar.MONTH is zero-based, so 1 is added to match the 1–12 entry.
        int currentMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
        if (year < currentYear) {
            return false;
        }
        if (year == currentYear) {
            return month >= currentMonth;
        }
        return true;
    }

    /**
     * Luhn check on the digits only, which must number at least 14. Walking from the rightmost
     * digit, every second digit is doubled. A doubled value above 9 becomes n%10+1, which equals
     * n−9 (a digit of 7 gives 14, then 5). The number passes when the total is divisible by 10.
     */
    private boolean isValidCardNumber(String accountNumber) {
        accountNumber = accountNumber.replaceAll("[^\\d]", "");
        if (accountNumber.length() < 14) return false;
        int sum = 0;
        boolean alternate = false;
        for (int i = accountNumber.length() - 1; i >= 0; i--) {
            int n = Integer.parseInt(accountNumber.substring(i, i + 1));
            if (alternate) {
                n *= 2;
                if (n > 9) {
                    n = (n % 10) + 1;
                }
            }
            sum += n;
            alternate = !alternate;
        }
        return (sum % 10 == 0);
    }

    public void setListener(ResultCallback listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // FLAG_SECURE keeps the window's contents out of screenshots and non-secure displays while
        // card data is on screen.
        getDialog().getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        View view = inflater.inflate(R.layout.liblite_add_card, container);
        // Touches outside the dialog don't dismiss it. The back key is handled by the runnable set
        // in onCreateDialog.
        setCancelable(false);
        view.findViewById(R.id.proceed).setOnClickListener(this);
        loadingOverlay = view.findViewById(R.id.loadingOverlay);
        dateOfBirthInput = view.findViewById(R.id.dateOfBirth);
        // The watchers format input as it is typed. The date-of-birth and expiry slashes they
        // insert are what formatDobForRequest and isValidExpiry expect.
        dateOfBirthInput.addTextChangedListener(new DobFormatWatcher());
        cardHolderInput = view.findViewById(R.id.cardHolderName);
        expiryInput = view.findViewById(R.id.exp_date);
        expiryInput.addTextChangedListener(new GroupingSlashWatcher());
        cardNumberInput = view.findViewById(R.id.cardNumber);
        cardNumberInput.addTextChangedListener(new CardNumberWatcher());
        accountSpinner = view.findViewById(R.id.cardAccount);
        accountLayout = view.findViewById(R.id.cardAccountLayout);
        return view;
    }

    @Override
    public void onClick(View v) {
        // The local checks run before any network call. The number sent to lookupBin has its
        // formatting characters stripped.
        if (v.getId() == R.id.proceed) {
            if (!isValidCardNumber(cardNumberInput.getText().toString())) {
                cardNumberInput.setError(getString(R.string.err_invalid_card_number));
                cardNumberInput.requestFocus();
                return;
            }
            // The holder name must be at least 3 characters, even when the card does not need it.
            if (cardHolderInput.length() < 3) {
                cardHolderInput.setError(getString(R.string.err_invalid_card_holder_name));
                cardHolderInput.requestFocus();
                return;
            }
            loadingOverlay.setVisibility(View.VISIBLE);
            lookupBin(cardNumberInput.getText().toString().replaceAll("[^\\d]", ""));
        }
    }

    @Override
    public @NonNull
    Dialog onCreateDialog(Bundle savedInstanceState) {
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
