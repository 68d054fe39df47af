package com.dravalin.vbookz_pdf.ui.bookshelf;

import android.content.Context;

/** A bookshelf loader: its work returns the books and runs behind the bookshelf TaskProgressDialogFragment. */
public abstract class AbstractTaskLoader extends com.dravalin.vbookz_pdf.ui.book.utils.AbstractTaskLoader {

    protected AbstractTaskLoader(Context context) {
        super(context);
    }
}
