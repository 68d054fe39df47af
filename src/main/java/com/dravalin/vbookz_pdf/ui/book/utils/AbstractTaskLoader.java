package com.dravalin.vbookz_pdf.ui.book.utils;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

/**
 * A loader run behind a TaskProgressDialogFragment. Its work reports progress to that dialog from
 * the background thread and learns through isCanselled() that the user cancelled the dialog.
 */
public abstract class AbstractTaskLoader extends AsyncTaskLoader<Object> {

    TaskProgressDialogFragment dialog;
    volatile boolean cancelled = false;
    private boolean started = false;
    private boolean delivered = false;
    private Object result;

    protected AbstractTaskLoader(Context context) {
        super(context);
    }

    public abstract Bundle getArguments();

    public abstract void setArguments(Bundle args);

    /** Starts the work once; a result that came while the activity was stopped is delivered again. */
    @Override
    protected void onStartLoading() {
        if (delivered) {
            deliverResult(result);
        } else if (!started) {
            started = true;
            forceLoad();
        }
    }

    @Override
    public void deliverResult(Object data) {
        delivered = true;
        result = data;
        super.deliverResult(data);
    }

    public boolean isCanselled() {
        return cancelled;
    }

    public void publishProgress(int progress) {
        dialog.publish(TaskProgressDialogFragment.PROGRESS, progress);
    }

    public void publishMaxProgres(int max) {
        dialog.publish(TaskProgressDialogFragment.MAX, max);
    }

    public void publishMessage(int message) {
        dialog.publish(TaskProgressDialogFragment.MESSAGE, message);
    }

    public void publishComplite() {
        dialog.publish(TaskProgressDialogFragment.COMPLETE, 0);
    }
}
