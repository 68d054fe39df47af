/*
 * Shows a spinner ProgressDialog in the LoadingBooksStyledDialog style with a fixed Loading...
 * message; the caller shows and dismisses it as a DialogFragment.
 */
package com.dravalin.vbookz_pdf.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.dravalin.vbookz_pdf.R;

/** A spinner dialog shown while books load. */
public class LoadingDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity(), R.style.LoadingBooksStyledDialog);
        dialog.setMessage("Loading...");
        return dialog;
    }
}
