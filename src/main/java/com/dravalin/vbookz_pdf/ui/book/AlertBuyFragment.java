/*
 * Builds a three-button alert over the we_give_only_read message and forwards each button to the
 * host activity through the listener captured in onAttach. It passes the fragment itself so the
 * host can dismiss or inspect it.
 */
package com.dravalin.vbookz_pdf.ui.book;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.dravalin.vbookz_pdf.R;

/**
 * The trial alert: only reading is free. "Got it", "Buy voice" and "Cancel" are reported to the host
 * activity, which must implement AlertBuyFragmentDialogListener.
 */
public class AlertBuyFragment extends DialogFragment {

    public interface AlertBuyFragmentDialogListener {
        void onDialogGoItClick(DialogFragment dialog);
        void onDialogBuyVoiceClick(DialogFragment dialog);
        void onDialogCancelClick(DialogFragment dialog);
    }

    private AlertBuyFragmentDialogListener listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host is cast without a check, so attaching to an activity that does not implement
        // the listener throws ClassCastException.
        listener = (AlertBuyFragmentDialogListener) activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // One handler serves all three buttons and tells them apart by which: positive is Got it,
        // neutral is Buy voice, and anything else, here only the negative button, is Cancel.
        DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    listener.onDialogGoItClick(AlertBuyFragment.this);
                } else if (which == DialogInterface.BUTTON_NEUTRAL) {
                    listener.onDialogBuyVoiceClick(AlertBuyFragment.this);
                } else {
                    listener.onDialogCancelClick(AlertBuyFragment.this);
                }
            }
        };
        return new AlertDialog.Builder(getActivity(), R.style.LoadingBooksStyledDialog)
                .setMessage(R.string.we_give_only_read)
                .setPositiveButton(R.string.got_it, click)
                .setNeutralButton(R.string.buy_voice, click)
                .setNegativeButton(R.string.cancel, click)
                .create();
    }
}
