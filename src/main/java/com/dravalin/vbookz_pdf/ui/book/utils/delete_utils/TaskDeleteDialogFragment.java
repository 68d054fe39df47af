package com.dravalin.vbookz_pdf.ui.book.utils.delete_utils;

import android.app.ProgressDialog;
import android.support.v4.app.FragmentActivity;

import com.dravalin.vbookz_pdf.ui.book.utils.AbstractTaskLoader;
import com.dravalin.vbookz_pdf.ui.book.utils.TaskProgressDialogFragment;

/**
 * A spinner dialog shown while unused voices are deleted. Its end always reaches the listener as
 * onLoadFinished(1), the value that asks nothing more of BookActivity.
 */
public class TaskDeleteDialogFragment extends TaskProgressDialogFragment {

    public TaskDeleteDialogFragment() {
        progressStyle = ProgressDialog.STYLE_SPINNER;
    }

    @Override
    protected void onTaskFinished(Object result) {
        super.onTaskFinished(1);
    }

    public static class Builder extends TaskProgressDialogFragment.Builder {
        public Builder(FragmentActivity activity, AbstractTaskLoader loader) {
            super(activity, loader, new TaskDeleteDialogFragment(), "Please wait...");
        }
    }
}
