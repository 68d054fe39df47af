/*
 * Callback reporting a finished load's integer result or its cancellation.
 */
package com.dravalin.vbookz_pdf.ui.book.utils;

public interface ITaskLoaderListener {

    void onLoadFinished(int result);
    void onCancelLoad();

}
