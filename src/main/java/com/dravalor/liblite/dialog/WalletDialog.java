/*
 * Shows the saved cards in a spinner with a proceed button and reports user actions to a
 * WalletListener. Choosing a card row through the adapter opens RemoveCardDialog. Selecting the
 * appended add-card entry opens AddCardDialog. Either dialog calls onCardsChanged whether it
 * succeeds or fails. setListener must be called before use, since the proceed click and both card
 * dialogs call the listener without a null check.
 */
package com.dravalor.liblite.dialog;

import android.app.Dialog;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.annotation.Nullable;

import com.dravalor.liblite.R;
import com.dravalor.liblite.activity.LibLiteActivity;
import com.dravalor.liblite.internal.CardItem;
import com.dravalor.liblite.internal.CardOptionAdapter;
import com.dravalor.liblite.internal.CardSelectListener;
import com.dravalor.liblite.internal.LibLiteDialog;
import com.dravalor.liblite.internal.ResultCallback;
import com.dravalor.nix.protobuf.MTMessageBuilder;

import java.util.ArrayList;

public class WalletDialog extends LibLiteDialog implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    /**
     * Captured in onCreate so the back-press action and the card dialogs can reach the activity;
     * onCreateView relies on onCreate having run first.
     */
    private LibLiteActivity activity;
    private Spinner cardSpinner;
    private WalletListener listener;
    /**
     * Rebuilt on each onCreateView. It is cleared and filled from the activity's card list with
     * the saved card id. Then the add-card entry with type 1 is appended last.
     */
    private ArrayList<CardItem> cardItems = new ArrayList<>();
    public void setListener(WalletListener listener) {
        this.listener = listener;
    }
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.proceed) {
            listener.onProceed();
        }
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getLibLiteActivity();
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setBackPressed(new Runnable() {
            @Override
            public void run() {
                dismiss();
                activity.finishWithLocation(2);
            }
        });
        return super.onCreateDialog(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.liblite_manage_wallet, container);
        setCancelable(false);
        root.findViewById(R.id.proceed).setOnClickListener(this);
        cardSpinner = root.findViewById(R.id.cards);
        // Set spinner color according to theme.
        TypedArray ta = activity.obtainStyledAttributes(R.style.LibLite, new int[] { android.R.attr.textColor });
        cardSpinner.getBackground().setColorFilter(ta.getColor(0, 0xFF000000), PorterDuff.Mode.SRC_ATOP);
        cardSpinner.setOnItemSelectedListener(this);
        ta.recycle();
        MTMessageBuilder.MTCardList cardList = getLibLiteActivity().getCardList();
        // Get list of saved cards and prepare it for displaying on the spinner.
        cardItems.clear();
        cardItems.addAll(CardItem.createItems(cardList.getCardsList(), getLibLiteActivity().getSavedCardId()));
        // Add an item to add more card.
        cardItems.add(new CardItem(getString(R.string.button_add_card), 1));
        cardSpinner.setAdapter(new CardOptionAdapter(this, new CardSelectListener() {
            @Override
            public void onCardSelected(MTMessageBuilder.CardOption card) {
                RemoveCardDialog dialog = new RemoveCardDialog();
                dialog.setCardOption(card);
                // Success and failure both report onCardsChanged, so the host is told either way.
                // This dialog is dismissed right after the remove dialog is shown.
                dialog.setListener(new ResultCallback() {
                    @Override
                    public void onSuccess() {
                        listener.onCardsChanged();
                    }
                    @Override
                    public void onFailure() {
                        listener.onCardsChanged();
                    }
                });
                dialog.show(activity.getSupportFragmentManager(), null);
                dismiss();
            }
        }, R.layout.card_row, R.id.cardHint, cardItems));
        // Calling equalsIgnoreCase on the literal keeps a missing IN_SYSTEM extra from throwing;
        // any casing of TEST shows the warning.
        if ("TEST".equalsIgnoreCase(getLibLiteActivity().getIntent().getStringExtra(LibLiteActivity.IN_SYSTEM))) {
            root.findViewById(R.id.testWarning).setVisibility(View.VISIBLE);
        }
        return root;
    }
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The entry is looked up by the spinner's current selection rather than the position
        // argument. An item of type 1 closes this dialog and opens AddCardDialog; other items do
        // nothing here.
        if (cardItems.get(cardSpinner.getSelectedItemPosition()).getType() == 1) {
            dismiss();
            AddCardDialog dialog = new AddCardDialog();
            dialog.setListener(new ResultCallback() {
                @Override
                public void onSuccess() {
                    listener.onCardsChanged();
                }

                @Override
                public void onFailure() {
                    listener.onCardsChanged();
                }
            });
            dialog.show(activity.getSupportFragmentManager(), null);
        }
    }
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
    public interface WalletListener {
        void onProceed();
        void onCardsChanged();
    }
}
