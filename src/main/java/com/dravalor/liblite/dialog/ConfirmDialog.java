/*
 * Shows a confirmation screen from the liblite_root layout that the user cannot cancel. Pressing
 * proceed runs the Runnable given to setOnConfirm and then dismisses. A back press instead
 * dismisses and ends the host activity through finishWithLocation with 5.
 */
package com.dravalor.liblite.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dravalor.liblite.R;
import com.dravalor.liblite.internal.LibLiteDialog;

public class ConfirmDialog extends LibLiteDialog implements View.OnClickListener {
    private Runnable onConfirm;
    public void setOnConfirm(Runnable onConfirm) {
        this.onConfirm = onConfirm;
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setBackPressed(new Runnable() {
            @Override
            public void run() {
                dismiss();
                getLibLiteActivity().finishWithLocation(5);
            }
        });
        return super.onCreateDialog(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.liblite_root, container);
        setCancelable(false);
        root.findViewById(R.id.proceed).setOnClickListener(this);
        return root;
    }
    @Override
    public void onClick(View v) {
        // setOnConfirm must be called before the button is pressed. A null onConfirm throws here,
        // before dismiss runs, so the dialog stays open.
        onConfirm.run();
        dismiss();
    }
}
