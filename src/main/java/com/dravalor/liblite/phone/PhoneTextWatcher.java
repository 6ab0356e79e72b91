/*
 * Text watcher that reformats the phone field after every edit and lets a leading "+" with a dial
 * code switch the country through CountrySelectorTask. afterTextChanged feeds every digit and "+"
 * of the whole text to a fresh as-you-type formatter for the current region. Because it starts
 * from the whole text each time, edits in the middle are formatted as well.
 */
package com.dravalor.liblite.phone;

import android.text.Editable;
import android.text.TextWatcher;

import com.google.i18n.phonenumbers.AsYouTypeFormatter;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

/**
 * Formats the number as it is typed for the selected country, and switches the country when the
 * number typed starts with "+" and a dial code.
 */
public class PhoneTextWatcher implements TextWatcher {
    private final CountrySelectorTask selector;
    private boolean isFormatting;

    public PhoneTextWatcher(CountrySelectorTask selector) {
        this.selector = selector;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Replacing the text below fires afterTextChanged again from inside this call; the flag
        // makes that nested call return at once.
        if (isFormatting) return;
        isFormatting = true;
        String text = s.toString();
        // Runs before the formatter is built, so a region switched by the dial code is the one
        // used for formatting.
        if (text.startsWith("+")) selector.onInternationalInput(text.replaceAll("[^\\d]", ""));
        AsYouTypeFormatter formatter = PhoneNumberUtil.getInstance().getAsYouTypeFormatter(selector.getRegion());
        String formatted = "";
        for (char c : text.toCharArray()) {
            // Spaces, dashes and other characters left by earlier formatting are skipped; text
            // with no digits gives "", which clears the field.
            if (Character.isDigit(c) || c == '+') formatted = formatter.inputDigit(c);
        }
        // Skipping an unchanged result avoids a needless replace and keeps the cursor where it is.
        if (!formatted.equals(text)) s.replace(0, s.length(), formatted);
        isFormatting = false;
    }
}
