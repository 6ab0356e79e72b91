/*
 * A wait dialog showing the loading text. startFlow shows it and passes it down the flow, and
 * later steps either dismiss it or hand it on.
 */
package com.dravalor.liblite.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravalor.liblite.R;
import com.dravalor.liblite.internal.LibLiteDialog;

public class LibLiteLoading extends LibLiteDialog {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.liblite_wait, container);

        // Back presses and outside touches do not close it; only an explicit dismiss does.
        setCancelable(false);

        TextView info = root.findViewById(R.id.info);
        info.setText(getString(R.string.text_loading));

        return root;
    }
}
