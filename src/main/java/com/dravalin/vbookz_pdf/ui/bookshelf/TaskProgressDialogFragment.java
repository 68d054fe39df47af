/*
 * Shows its loader behind a spinner with the caller's message and passes the loader's result, cast
 * to a book list, to a bookshelf ITaskLoaderListener instead of the base listener.
 */
package com.dravalin.vbookz_pdf.ui.bookshelf;

import android.app.ProgressDialog;
import android.support.v4.app.FragmentActivity;

import com.dravalin.vbookz_pdf.ui.bookshelf.book.Book;

import java.util.ArrayList;

/** A spinner dialog shown while a bookshelf loader runs; hands its book list to a bookshelf ITaskLoaderListener. */
public class TaskProgressDialogFragment extends com.dravalin.vbookz_pdf.ui.book.utils.TaskProgressDialogFragment {

    /**
     * Separate from the base class's private listener and set only by this Builder; the base
     * onAttach never replaces it.
     */
    private ITaskLoaderListener listener;

    public TaskProgressDialogFragment() {
        progressStyle = ProgressDialog.STYLE_SPINNER;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onTaskFinished(Object result) {
        if (listener != null) {
            // Any result that is not an ArrayList fails the cast with ClassCastException, while
            // null passes through to the listener.
            listener.onLoadFinished((ArrayList<Book>) result);
        }
    }

    @Override
    protected void onTaskCancelled() {
        if (listener != null) {
            listener.onCancelLoad();
        }
    }

    public static class Builder extends com.dravalin.vbookz_pdf.ui.book.utils.TaskProgressDialogFragment.Builder {

        public Builder(FragmentActivity activity, AbstractTaskLoader loader, String message) {
            super(activity, loader, new TaskProgressDialogFragment(), message);
        }

        @Override
        public Builder setCancelable(boolean cancelable) {
            super.setCancelable(cancelable);
            return this;
        }

        public Builder setTaskLoaderListener(ITaskLoaderListener listener) {
            ((TaskProgressDialogFragment) fragment).listener = listener;
            return this;
        }
    }
}
