/*
 * Callbacks a book loader uses to report cancellation or the loaded list.
 */
package com.dravalin.vbookz_pdf.ui.bookshelf;

import com.dravalin.vbookz_pdf.ui.bookshelf.book.Book;

import java.util.ArrayList;

public interface ITaskLoaderListener {
    void onCancelLoad();
    void onLoadFinished(ArrayList<Book> books);
}
