/*
 * Collects what a payment needs and hands off to the matching payment flow: a card list, an amount
 * and, depending on the card, a PIN or CVV. onCreateView builds the card list from the host
 * activity's card list plus a trailing add-card item, and sets up either a fixed or an editable
 * amount. Each spinner selection runs onItemSelected, which records selectedMethod and
 * secureCodeRequired and shows the unlock or proceed button with the fields that card needs;
 * onClick reads that state later. Proceed launches a secure-code activity or a PaymentWaitDialog,
 * while unlock, remove and add open another dialog whose callbacks re-check the payment code on
 * success or reopen a payment dialog on failure.
 */
package com.dravalor.liblite.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.dravalor.liblite.R;
import com.dravalor.liblite.activity.LibLiteActivity;
import com.dravalor.liblite.formatter.AmountTextWatcher;
import com.dravalor.liblite.internal.CardItem;
import com.dravalor.liblite.internal.CardOptionAdapter;
import com.dravalor.liblite.internal.CardSelectListener;
import com.dravalor.liblite.internal.DeviceInfoHelper;
import com.dravalor.liblite.internal.LibLiteDialog;
import com.dravalor.liblite.internal.PaymentCodeChecker;
import com.dravalor.liblite.internal.ResultCallback;
import com.dravalor.liblite.securecode.AuthSecureCodeActivity;
import com.dravalor.liblite.securecode.SecureCodeActivity;
import com.dravalor.liblite.securecode.SecureCodeState;
import com.dravalor.nix.protobuf.MTMessageBuilder;

import java.util.ArrayList;

import app.nix.api.model.PinRequest;

/**
 * Handles the payment screen.
 *
 * This is shown to the user when making a payment, so we get an amount, a card to use
 * and either a PIN or CVV code, depending on the method used.
 *
 */
public class MakePaymentDialog extends LibLiteDialog implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    /** Host activity. */
    private FragmentActivity activity;

    /** Root view. */
    private View rootView;

    /** Holds the amount input, if required. */
    private EditText amountInput;

    /** Holds the PIN input, if required. */
    private EditText pinInput;

    /** Method being used. */
    private MTMessageBuilder.CardOption.Method selectedMethod;

    /** Whether the selected card needs 3DS validation, which requires a CVV. */
    private boolean secureCodeRequired = false;

    /** Select of cards (includes an "add" option). */
    private Spinner cardSpinner;

    /** CVV input. */
    private EditText cvvInput;

    /** CVV input row. */
    private View cvvLayout;

    /** List of available cards. */
    private ArrayList<CardItem> cards = new ArrayList<CardItem>();

    /** Whether the amount is unset. */
    private boolean isAmountEmpty() {
        // True when the code response carries an empty amount string, meaning the user or the host
        // activity must supply the amount; onCreateView assigns amountInput only in that case.
        return "".equals(getLibLiteActivity().getCodeResponse().getCodeInfo().getAmountString());
    }

    /**
     * Set the visibility of the unlock/proceed button.
     * @param visible True if proceed is the visible option, otherwise false.
     */
    public void setProceedVisible(boolean visible) {
        // The two buttons are always toggled together, so exactly one of proceed and unlockCard is
        // visible at a time.
        if (visible) {
            rootView.findViewById(R.id.proceed).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.unlockCard).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.proceed).setVisibility(View.GONE);
            rootView.findViewById(R.id.unlockCard).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handle click events.
     * @param v The clicked view.
     */
    @Override
    public void onClick(View v) {
        // Unlock is shown only for cards that still need validation, and the validation type picks
        // the dialog; any other type returns here without dismissing this dialog.
        if (v.getId() == R.id.unlockCard) {
            // The spinner position indexes cards directly because the adapter is built on this
            // same list in onCreateView.
            CardItem card = cards.get(cardSpinner.getSelectedItemPosition());
            MTMessageBuilder.CardOption option = card.getCardOption();
            final LibLiteActivity activity = getLibLiteActivity();
            final LibLiteDialog dialog;

            if ("SIMPLE".equals(option.getValidationtype())) {
                ValidateCardDialog d = new ValidateCardDialog();
                d.setCardOption(option);
                dialog = d;
                // On success the payment code is checked again with the validation dialog; on
                // failure a payment dialog is shown again, since this one is dismissed at the end
                // of onClick.
                d.setListener(new ResultCallback() {
                    @Override
                    public void onSuccess() {
                        PaymentCodeChecker.checkPaymentCode(d, activity);
                    }

                    @Override
                    public void onFailure() {
                        activity.showPaymentDialog();
                    }
                });
            } else if ("DOB".equals(option.getValidationtype())) {
                ValidateDobDialog d = new ValidateDobDialog();
                d.setCardOption(option);
                dialog = d;
                d.setListener(new ResultCallback() {
                    @Override
                    public void onSuccess() {
                        PaymentCodeChecker.checkPaymentCode(d, activity);
                    }

                    @Override
                    public void onFailure() {
                        activity.showPaymentDialog();
                    }
                });
            } else {
                return;
            }

            dialog.show(activity.getSupportFragmentManager(), null);
        }
        //proceed to payment process (for PIN payments, launches PaymentWaitDialog)
        else if (v.getId() == R.id.proceed) {
            final Intent intent;
            MTMessageBuilder.MTCodeResponse code = getLibLiteActivity().getCodeResponse();
            MTMessageBuilder.CardOption option = cards.get(cardSpinner.getSelectedItemPosition()).getCardOption();

            //ensure a valid amount...
            if (isAmountEmpty() && (amountInput.getText().toString().equals("0.00") || amountInput.getText().toString().equals(""))) {
                amountInput.setError(getString(R.string.err_valid_amount));
                return;
            }

            //ensure a valid cvv has been provided (or one is not needed)
            if ((option.getNeedCvv() || secureCodeRequired) && (cvvInput.length() < 3 || cvvInput.length() > 4)) {
                cvvInput.setError(getString(R.string.err_cvv_missing));
                cvvInput.requestFocus();
                return;
            }

            // Saved before any launch, so the next onCreateView passes this id to
            // CardItem.createItems when it rebuilds the list.
            getLibLiteActivity().saveCardId(option.getCardId());

            // selectedMethod was set by onItemSelected. A card with a validation type that is not
            // yet validated goes to AuthSecureCodeActivity with request code 11, and any other
            // secure-code card goes to SecureCodeActivity with request code 12; the result comes
            // back to the host activity, since that activity starts them.
            if (MTMessageBuilder.CardOption.Method.SECURE_CODE.equals(selectedMethod)) {
                if (option.hasValidationtype() && !option.getValidated()) {
                    intent = new Intent(getActivity(), AuthSecureCodeActivity.class);
                    SecureCodeState state = new SecureCodeState();
                    state.setCardId(option.getCardId());
                    state.setCvv(cvvInput.getText().toString());
                    intent.putExtra("responseBean", state);
                    // True only when the card reports a validated flag and that flag is false.
                    intent.putExtra("mustValidate", option.hasValidated() && !option.getValidated());
                    intent.putExtra("msisdn", getLibLiteActivity().getSavedMsisdn());
                    intent.putExtra("preAmount", "1.00");
                    // Uses the typed or preset amount when the code carries none, otherwise the
                    // code's own amount.
                    intent.putExtra("amount", isAmountEmpty() ? amountInput.getText().toString() : code.getCodeInfo().getAmount());
                    // These static fields are shared state, assigned before startActivityForResult
                    // rather than passed through the intent.
                    AuthSecureCodeActivity.codeResponse = code;
                    AuthSecureCodeActivity.secureCodeApi = getLibLiteActivity().getWallet();
                    AuthSecureCodeActivity.serverConfig = getLibLiteActivity().getGateway();
                    getActivity().startActivityForResult(intent, 11);
                } else {
                    intent = new Intent(getActivity(), SecureCodeActivity.class);
                    SecureCodeState state = new SecureCodeState();
                    state.setCardId(option.getCardId());
                    state.setCvv(cvvInput.getText().toString());
                    intent.putExtra("responseBean", state);
                    intent.putExtra("mustValidate", option.hasValidated() && !option.getValidated());
                    intent.putExtra("msisdn", getLibLiteActivity().getSavedMsisdn());
                    intent.putExtra("amount", isAmountEmpty() ? amountInput.getText().toString() : code.getCodeInfo().getAmount());
                    SecureCodeActivity.codeResponse = code;
                    SecureCodeActivity.secureCodeApi = getLibLiteActivity().getWallet();
                    SecureCodeActivity.serverConfig = getLibLiteActivity().getGateway();
                    getActivity().startActivityForResult(intent, 12);
                }
            } else if (MTMessageBuilder.CardOption.Method.AMT.equals(selectedMethod)) {
                // AMT payments need a PIN of at least four characters; a three-digit entry shows
                // the error and stops here.
                if (pinInput.getText().length() < 4) {
                    pinInput.setError(getString(R.string.err_enter_pin));
                    pinInput.requestFocus();
                    return;
                }

                PinRequest pinRequest = new PinRequest();
                // The CVV goes into the request only when the card asks for one; otherwise the
                // field is left unset.
                if (option.getNeedCvv()) pinRequest.cvv = cvvInput.getText().toString();
                pinRequest.code = code.getCodeInfo().getCode();
                pinRequest.amount = isAmountEmpty() ? amountInput.getText().toString() : code.getCodeInfo().getAmount();
                pinRequest.cardId = option.getCardId();
                pinRequest.locationInfo = DeviceInfoHelper.getLocationInfo(getActivity());

                getLibLiteActivity().hideKeyboard();
                PaymentWaitDialog fragment = new PaymentWaitDialog();
                fragment.show(getActivity().getSupportFragmentManager(), null);
                // The PIN is passed beside the request rather than stored in it, and the amount
                // passed is the same one put into the request.
                fragment.pollPaymentWithPin(pinRequest, pinInput.getText().toString(), getLibLiteActivity(), pinRequest.amount);
            } else if (MTMessageBuilder.CardOption.Method.CNP.equals(selectedMethod)) {
                PinRequest pinRequest = new PinRequest();
                if (option.getNeedCvv()) pinRequest.cvv = cvvInput.getText().toString();
                pinRequest.code = code.getCodeInfo().getCode();
                pinRequest.amount = isAmountEmpty() ? amountInput.getText().toString() : code.getCodeInfo().getAmount();
                pinRequest.cardId = option.getCardId();
                pinRequest.locationInfo = DeviceInfoHelper.getLocationInfo(getActivity());

                getLibLiteActivity().hideKeyboard();
                PaymentWaitDialog fragment = new PaymentWaitDialog();
                // Uses the activity field set in onCreate from getLibLiteActivity().
                fragment.show(activity.getSupportFragmentManager(), null);
                // CNP payments poll without a PIN.
                fragment.pollPayment(pinRequest, getLibLiteActivity(), pinRequest.amount);
            } else {
                // Any other method does nothing and leaves the dialog open.
                return;
            }
        }
        //remove the selected card
        else if (v.getId() == R.id.removeCardButton) {
            CardItem item = cards.get(cardSpinner.getSelectedItemPosition());
            MTMessageBuilder.CardOption option = item.getCardOption();
            final RemoveCardDialog dialog = new RemoveCardDialog();
            final LibLiteActivity activity = getLibLiteActivity();
            dialog.setCardOption(option);
            dialog.setListener(new ResultCallback() {
                @Override
                public void onSuccess() {
                    PaymentCodeChecker.checkPaymentCode(dialog, activity);
                }

                @Override
                public void onFailure() {
                    activity.showPaymentDialog();
                }
            });
            dialog.show(activity.getSupportFragmentManager(), null);
        } else {
            return;
        }

        //close the payment dialog for actions that have created new alerts
        dismiss();
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        // Cached for the CNP branch of onClick, which shows PaymentWaitDialog on this activity's
        // fragment manager.
        activity = getLibLiteActivity();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back dismisses the dialog and ends the host activity through finishWithLocation instead
        // of returning to an earlier step.
        setBackPressed(new Runnable() {
            @Override
            public void run() {
                dismiss();
                getLibLiteActivity().finishWithLocation(2);
            }
        });

        return super.onCreateDialog(savedInstanceState);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.liblite_make_payment, container);
        // Not cancelable, so touching outside or the default cancel doesn't close the dialog.
        setCancelable(false);
        rootView.findViewById(R.id.proceed).setOnClickListener(this);
        rootView.findViewById(R.id.unlockCard).setOnClickListener(this);
        pinInput = rootView.findViewById(R.id.pin);
        cvvInput = rootView.findViewById(R.id.cvvBox);
        cvvLayout = rootView.findViewById(R.id.cvv);
        cardSpinner = rootView.findViewById(R.id.cards);
        // Reads the text color of the LibLite style, falling back to black, to tint the spinner
        // background; the TypedArray is recycled once the color has been read.
        TypedArray a = getLibLiteActivity().obtainStyledAttributes(R.style.LibLite, new int[] { android.R.attr.textColor });
        cardSpinner.getBackground().setColorFilter(a.getColor(0, Color.BLACK), PorterDuff.Mode.SRC_ATOP);
        cardSpinner.setOnItemSelectedListener(this);
        a.recycle();

        MTMessageBuilder.MTCardList cardList = getLibLiteActivity().getCardList();
        MTMessageBuilder.MTCodeResponse code = getLibLiteActivity().getCodeResponse();

        // Cleared first because cards is a field and the view can be created again for the same
        // fragment.
        cards.clear();
        cards.addAll(CardItem.createItems(cardList.getCardsList(), getLibLiteActivity().getSavedCardId()));

        // The add-card entry is always last and is marked with type 1, which onItemSelected treats
        // as a request to add a card. With no saved cards it is the only entry, so the spinner's
        // first selection opens AddCardDialog at once.
        cards.add(new CardItem(getString(R.string.button_add_card), 1));
        // When the adapter reports a card through onCardSelected, this opens RemoveCardDialog for
        // that card and closes this dialog, the same flow as the remove button in onClick.
        cardSpinner.setAdapter(new CardOptionAdapter(this, new CardSelectListener() {
            @Override
            public void onCardSelected(MTMessageBuilder.CardOption option) {
                final RemoveCardDialog dialog = new RemoveCardDialog();
                final LibLiteActivity activity = getLibLiteActivity();
                dialog.setCardOption(option);
                dialog.setListener(new ResultCallback() {
                    @Override
                    public void onSuccess() {
                        PaymentCodeChecker.checkPaymentCode(dialog, activity);
                    }

                    @Override
                    public void onFailure() {
                        activity.showPaymentDialog();
                    }
                });
                dialog.show(activity.getSupportFragmentManager(), null);
                MakePaymentDialog.this.dismiss();
            }
        }, R.layout.card_row, R.id.cardHint, cards));

        TextView amount = rootView.findViewById(R.id.amount);
        ((TextView) rootView.findViewById(R.id.merchant)).setText(code.getCodeInfo().getMerchantName());

        TextView curSymbol = rootView.findViewById(R.id.currencySymbol);
        if (code.getCodeInfo().hasCurrency()) {
            curSymbol.setText(code.getCodeInfo().getCurrency());
        }

        // There are three amount modes. With no code amount but a positive amount from the host
        // activity, the amount is shown read-only and is also copied into amountInput, so onClick
        // validates and sends it. With no amount at all, the field is editable and formatted by
        // AmountTextWatcher. Otherwise the code's own amount is shown read-only and amountInput
        // stays null.
        if (isAmountEmpty() && getLibLiteActivity().getAmount() > 0) {
            rootView.findViewById(R.id.amountLayout).setVisibility(View.INVISIBLE);
            rootView.findViewById(R.id.amount).setVisibility(View.VISIBLE);
            amountInput = rootView.findViewById(R.id.amountInput);
            amountInput.setText(getLibLiteActivity().getAmount().toString());
            amount.setText(getLibLiteActivity().getAmount().toString());
        } else if (isAmountEmpty()) {
            rootView.findViewById(R.id.amountLayout).setVisibility(View.VISIBLE);
            amountInput = rootView.findViewById(R.id.amountInput);
            amountInput.addTextChangedListener(new AmountTextWatcher(amountInput));
            rootView.findViewById(R.id.amount).setVisibility(View.INVISIBLE);
        } else {
            rootView.findViewById(R.id.amountLayout).setVisibility(View.INVISIBLE);
            rootView.findViewById(R.id.amount).setVisibility(View.VISIBLE);
            amount.setText(code.getCodeInfo().getAmountString());
        }

        // Shown when the launching intent's IN_SYSTEM extra is TEST, in any letter case.
        if ("TEST".equalsIgnoreCase(getLibLiteActivity().getIntent().getStringExtra(LibLiteActivity.IN_SYSTEM))) {
            rootView.findViewById(R.id.testWarning).setVisibility(View.VISIBLE);
        }

        return rootView;
    }

    /**
     * Change layout based on the item selected.
     *
     * This updates which button is visible (the unlock button for secure card or the payment
     * proceed button) and which fields are visible (PIN, CVV).
     *
     * @param parent Parent AdapterView.
     * @param view Child focused view.
     * @param position Position in adapter.
     * @param id Row ID.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Reads the spinner's current position, which matches the position argument when the
        // spinner calls this.
        CardItem cardItem = cards.get(cardSpinner.getSelectedItemPosition());
        // For the add-card entry, this dialog closes first and AddCardDialog takes over; its
        // success re-checks the payment code and its failure reopens a payment dialog.
        if (cardItem.getType() == 1) {
            dismiss();
            final AddCardDialog dialog = new AddCardDialog();
            final LibLiteActivity activity = getLibLiteActivity();
            dialog.setListener(new ResultCallback() {
                @Override
                public void onSuccess() {
                    PaymentCodeChecker.checkPaymentCode(dialog, activity);
                }

                @Override
                public void onFailure() {
                    activity.showPaymentDialog();
                }
            });
            dialog.show(activity.getSupportFragmentManager(), null);
            return;
        }
        // Reset on every selection so that a CVV demand from an earlier 3DS card doesn't carry
        // over to the next card.
        secureCodeRequired = false;
        MTMessageBuilder.CardOption option = cardItem.getCardOption();

        // A card that reports itself not validated is handled by its validation type. SIMPLE and
        // DOB show the unlock button, which onClick maps to the matching dialog, and 3DS proceeds
        // as a secure-code payment with a required CVV. Any other type matches no case and keeps
        // the buttons, CVV row and selectedMethod that the previous selection left.
        if (option.hasValidated() && !option.getValidated()) {
            pinInput.setVisibility(View.GONE);

            switch (option.getValidationtype()) {
                case "SIMPLE":
                case "DOB":
                    setProceedVisible(false);
                    cvvLayout.setVisibility(View.GONE);
                    pinInput.setVisibility(View.GONE);
                    break;

                case "3DS":
                    setProceedVisible(true);
                    selectedMethod = MTMessageBuilder.CardOption.Method.SECURE_CODE;
                    secureCodeRequired = true;
                    pinInput.setVisibility(View.GONE);
                    cvvLayout.setVisibility(View.VISIBLE);
                    break;
            }
        } else {
            setProceedVisible(true);
            // Validated cards, and cards without a validated flag, pay with their own method.
            selectedMethod = option.getMethod();

            // The PIN field shows only for AMT cards, the one method that onClick asks a PIN for.
            if (!option.getMethod().equals(MTMessageBuilder.CardOption.Method.CNP) && option.getMethod().equals(MTMessageBuilder.CardOption.Method.AMT)) {
                pinInput.setVisibility(View.VISIBLE);
            } else {
                pinInput.setVisibility(View.GONE);
            }

            // The CVV row follows the card's own needCvv flag, matching the CVV check in onClick.
            if (option.getNeedCvv()) {
                cvvLayout.setVisibility(View.VISIBLE);
            } else {
                cvvLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {}
}
