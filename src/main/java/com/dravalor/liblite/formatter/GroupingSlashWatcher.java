/*
 * Inserts a slash after every two characters as the user types, at indexes 2, 5, 8 and so on,
 * while the text is at most 16 characters long. AddCardDialog uses it for the MM/YY expiry field.
 */
package com.dravalor.liblite.formatter;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Groups the input by two characters
 * Add slashes automatically to edit text
 */
public class GroupingSlashWatcher implements TextWatcher {
    /**
     * Prevents the nested afterTextChanged calls triggered by insert() from formatting again.
     */
    private boolean isFormatting;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (!isFormatting && s.length() <= 16) {
            isFormatting = true;
            // The bound is re-read each pass, so slashes added earlier are included. For example,
            // "0727" becomes "07/27", with i=2 inserting and i=5 stopping the loop.
            for (int i = 2; i < s.length(); i += 3) {
                if (s.toString().charAt(i) != '/') {
                    s.insert(i, "/");
                }
            }
            isFormatting = false;
        }
    }
}
