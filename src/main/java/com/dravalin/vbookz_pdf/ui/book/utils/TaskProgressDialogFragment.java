/*
 * Builder wires a loader and this fragment to each other, then show() adds the fragment under a
 * tag made from its own loader id. Once the activity exists the fragment starts the loader under
 * that id and hands it out from onCreateLoader. The loader's publish calls are posted to the main
 * thread and update fields that the dialog mirrors. onLoadFinished posts the end, which destroys
 * the loader, dismisses and reports; onCancel marks the loader cancelled and destroys it, and the
 * finished flag keeps a late result from acting afterwards.
 */
package com.dravalin.vbookz_pdf.ui.book.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.dravalin.vbookz_pdf.R;

/**
 * Runs an AbstractTaskLoader through the activity's LoaderManager behind a progress dialog (download
 * percent, then unzipped entries out of the entry count). When the loader ends the dialog closes and
 * the Integer result (0 for any other result) goes to listener.onLoadFinished; when the user cancels
 * it the listener gets onCancelLoad and the loader sees isCanselled().
 */
public class TaskProgressDialogFragment extends DialogFragment implements LoaderManager.LoaderCallbacks<Object> {

    /**
     * Kinds of update passed to publish: PROGRESS and MAX carry a number, MESSAGE carries an index
     * into MESSAGES, and COMPLETE ignores its value.
     */
    static final int PROGRESS = 0, MAX = 1, MESSAGE = 2, COMPLETE = 3;
    private static final String[] MESSAGES = {"Downloading...", "Unzipping..."};
    /**
     * Shared by all instances and bumped by each new fragment, so every fragment gets its own
     * loader id and fragment tag within the process.
     */
    private static int lastLoaderId = 0;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int loaderId = ++lastLoaderId;
    private AbstractTaskLoader loader;
    private ITaskLoaderListener listener;
    protected int progressStyle = ProgressDialog.STYLE_HORIZONTAL;
    private String message;
    /**
     * Progress state lives in the fragment, not the dialog, so a dialog recreated after rotation
     * starts from the latest values.
     */
    private int progress = 0;
    private int max = 100;
    private boolean finished = false;

    public static class Builder {
        private final FragmentActivity activity;
        protected final TaskProgressDialogFragment fragment;

        public Builder(FragmentActivity activity, AbstractTaskLoader loader) {
            this(activity, loader, new TaskProgressDialogFragment(), MESSAGES[0]);
        }

        protected Builder(FragmentActivity activity, AbstractTaskLoader loader, TaskProgressDialogFragment fragment, String message) {
            this.activity = activity;
            this.fragment = fragment;
            fragment.loader = loader;
            fragment.message = message;
            loader.dialog = fragment;
        }

        public Builder setCancelable(boolean cancelable) {
            fragment.setCancelable(cancelable);
            return this;
        }

        public Builder setTaskLoaderListener(ITaskLoaderListener listener) {
            fragment.listener = listener;
            return this;
        }

        public void show() {
            fragment.show(activity.getSupportFragmentManager(), "TaskProgressDialogFragment" + fragment.loaderId);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A retained fragment is reattached to each recreated activity; when a listener was set
        // and the new activity implements the interface, that activity replaces the old one.
        if (listener != null && activity instanceof ITaskLoaderListener) {
            listener = (ITaskLoaderListener) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeping the instance across configuration changes keeps the loader reference, its id and
        // the progress fields.
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity(), R.style.LoadingBooksStyledDialog);
        dialog.setProgressStyle(progressStyle);
        dialog.setMessage(message);
        dialog.setMax(max);
        dialog.setProgress(progress);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A fragment that the system restores without going through Builder has no loader, so it
        // closes itself instead of starting one.
        if (loader == null) {
            dismissAllowingStateLoss();
            return;
        }
        // initLoader reuses a loader already registered under this id, so reattaching after
        // rotation does not start the work again.
        getActivity().getSupportLoaderManager().initLoader(loaderId, null, this);
    }

    @Override
    public void onDestroyView() {
        if (getDialog() != null && getRetainInstance()) {
            // Clearing the dismiss message keeps the dialog's teardown with the old activity from
            // dismissing the retained fragment.
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        return loader;
    }

    /** Fragment transactions are not allowed inside onLoadFinished, so the end is posted. */
    @Override
    public void onLoadFinished(Loader<Object> l, final Object data) {
        handler.post(new Runnable() {
            public void run() {
                // Ignores an end that comes after a cancel or a previous finish, or that lands
                // while the fragment is detached.
                if (finished || !isAdded()) {
                    return;
                }
                finished = true;
                // The loader is destroyed before dismissing, so no later start of the
                // LoaderManager delivers its result again.
                getActivity().getSupportLoaderManager().destroyLoader(loaderId);
                dismissAllowingStateLoss();
                onTaskFinished(data);
            }
        });
    }

    @Override
    public void onLoaderReset(Loader<Object> l) {
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        finished = true;
        // Sets the volatile flag that the background work reads through isCanselled().
        loader.cancelled = true;
        getActivity().getSupportLoaderManager().destroyLoader(loaderId);
        onTaskCancelled();
    }

    protected void onTaskFinished(Object result) {
        if (listener != null) {
            // Any result that is not an Integer, null included, reaches the listener as 0.
            listener.onLoadFinished(result instanceof Integer ? (Integer) result : 0);
        }
    }

    protected void onTaskCancelled() {
        if (listener != null) {
            listener.onCancelLoad();
        }
    }

    /** Called by the loader from any thread; the dialog is updated on the main thread. */
    void publish(final int what, final int value) {
        handler.post(new Runnable() {
            public void run() {
                // A new maximum restarts progress at zero and COMPLETE sets progress to max: MAX
                // 40 then PROGRESS 10 shows 10 of 40, and COMPLETE then shows 40 of 40.
                if (what == MAX) {
                    max = value;
                    progress = 0;
                } else if (what == PROGRESS) {
                    progress = value;
                } else if (what == MESSAGE) {
                    // Only values 0 and 1 index MESSAGES.
                    message = MESSAGES[value];
                } else {
                    progress = max;
                }
                ProgressDialog dialog = (ProgressDialog) getDialog();
                // Before the dialog exists only the fields change, and onCreateDialog picks them
                // up.
                if (dialog != null) {
                    dialog.setMessage(message);
                    dialog.setMax(max);
                    dialog.setProgress(progress);
                }
            }
        });
    }
}
