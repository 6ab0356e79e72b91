/*
 * Inserts slashes into a date-of-birth field as the user types, so input builds up as dd/MM/yyyy.
 * Only afterTextChanged does work, and it acts only while the text is at most 10 characters long.
 */
package com.dravalor.liblite.formatter;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Date of birth watcher
 * Add slashes automatically to edit text date of birth input
 */
public class DobFormatWatcher implements TextWatcher {
    /**
     * Each insert() triggers afterTextChanged again. This flag makes those nested calls do
     * nothing.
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
        if (!isFormatting && s.length() <= 10) {
            isFormatting = true;
            // Only indexes 2 and 5 are checked, and only when text extends past them. Typing
            // "0509" becomes "05/09" (i=2). Adding "1" gives "05/091", which becomes "05/09/1"
            // (i=5).
            for (int i = 2; i < Math.min(s.length(), 7); i += 3) {
                if (s.toString().charAt(i) != '/') {
                    s.insert(i, "/");
                }
            }
            isFormatting = false;
        }
    }
}
