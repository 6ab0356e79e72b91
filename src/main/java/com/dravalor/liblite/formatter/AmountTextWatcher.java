/*
 * Reformats the watched EditText after each edit as cents with two decimals, so digits shift left
 * as they are typed and right as they are deleted.
 */
package com.dravalor.liblite.formatter;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * Amount watcher
 * Keeps a two-decimal amount the way a cash register does: typing 1, 2, 3 gives "1.23", and
 * clearing the input gives "0.00"
 */
public class AmountTextWatcher implements TextWatcher {
    private final EditText input;
    private boolean isFormatting;

    public AmountTextWatcher(EditText input) {
        this.input = input;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The replace below fires afterTextChanged again, and the flag makes that nested call
        // return without work.
        if (!isFormatting) {
            isFormatting = true;
            String digits = s.toString().replaceAll("[^\\d]", "");
            // BigInteger takes any number of digits without overflow. Example: "0.001" gives
            // "0001", which is 1 cent, so "0.01"; deleting from "1.23" leaves "12", so "0.12".
            BigInteger cents = digits.isEmpty() ? BigInteger.ZERO : new BigInteger(digits);
            String amount = new BigDecimal(cents, 2).toPlainString();
            if (!amount.equals(s.toString())) s.replace(0, s.length(), amount);
            // Keeps the caret after the last digit, where the next typed digit belongs.
            input.setSelection(input.length());
            isFormatting = false;
        }
    }
}
