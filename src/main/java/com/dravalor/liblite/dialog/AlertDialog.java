/*
 * Shows a message and an optional icon with a single proceed button. The button closes the dialog
 * and then runs the stored action. setMessage, setIcon and setAction must be called before the
 * dialog is shown, because onCreateView reads them.
 */
package com.dravalor.liblite.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravalor.liblite.R;
import com.dravalor.liblite.internal.LibLiteDialog;

/**
 * Alert dialog displays a simple message, an icon and a call back runnable to run
 * once proceed was pressed.
 */
public class AlertDialog extends LibLiteDialog implements View.OnClickListener {
    /**
     * -1 means no icon was set, so the layout's own image is kept.
     */
    private int iconResId = -1;
    private String message;
    private Runnable action;

    public void setIcon(int resId) {
        iconResId = resId;
    }

    public void setAction(Runnable action) {
        this.action = action;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.liblite_alert, container);
        // Not cancelable, so the proceed button is the only way to close the dialog.
        setCancelable(false);
        view.findViewById(R.id.proceed).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.textView)).setText(message);
        if (iconResId != -1) {
            ((ImageView) view.findViewById(R.id.imageView3)).setImageResource(iconResId);
        }
        return view;
    }

    /**
     * The dialog is dismissed before the action runs, so the action can open another dialog.
     * setAction must have been called before the button is pressed.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.proceed) {
            dismiss();
            action.run();
        }
    }
}
