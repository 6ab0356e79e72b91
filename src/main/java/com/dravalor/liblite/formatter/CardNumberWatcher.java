/*
 * Rewrites the text after each edit as its digits in groups of four, dropping every other
 * character.
 */
package com.dravalor.liblite.formatter;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Card number watcher
 * Groups the digits by four with spaces as they are typed
 */
public class CardNumberWatcher implements TextWatcher {
    private boolean isFormatting;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (!isFormatting) {
            isFormatting = true;
            String digits = s.toString().replaceAll("[^\\d]", "");
            StringBuilder grouped = new StringBuilder();
            for (int i = 0; i < digits.length(); i++) {
                // A space goes before every digit whose index is a positive multiple of four, so
                // "12345" becomes "1234 5".
                if (i > 0 && i % 4 == 0) grouped.append(' ');
                grouped.append(digits.charAt(i));
            }
            // No replace happens when the text already matches, and a deleted space comes straight
            // back because regrouping restores it.
            if (!grouped.toString().equals(s.toString())) s.replace(0, s.length(), grouped);
            isFormatting = false;
        }
    }
}
