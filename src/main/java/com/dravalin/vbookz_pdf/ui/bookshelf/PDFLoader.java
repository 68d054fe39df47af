/*
 * Builds the bookshelf list on a background thread. On the first run it copies two bundled sample
 * PDFs into storage, and it runs a one-time move to a new parent folder; a flag in shared
 * preferences guards each of these steps. It can also unzip first, and then scans the documents
 * folder for PDFs. Each scanned file not yet in the database table is added to the table and
 * appended to the sorted stored list. Covers are rendered for every entry, and a settings
 * placeholder is put at the front. execute builds a loader and passes it, with the listener, to a
 * cancelable progress dialog.
 */
package com.dravalin.vbookz_pdf.ui.bookshelf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.dravalin.vbookz_pdf.ui.bookshelf.book.Book;
import com.dravalin.vbookz_pdf.utils.ApplicationLoader;
import com.dravalin.vbookz_pdf.utils.BookComparator;
import com.dravalin.vbookz_pdf.utils.Decompress;
import com.dravalin.vbookz_pdf.utils.VBookzDB;

import java.util.ArrayList;
import java.util.Collections;

public class PDFLoader extends AbstractTaskLoader {

    private static final String LOG_TAG = PDFLoader.class.getSimpleName();

    private ArrayList<Book> books = null;
    private Context context = null;
    private VBookzDB vBookzDB = null;
    private Decompress decompress = null;
    /**
     * When true, loadInBackground calls unzip on decompress before scanning the folder.
     */
    private boolean zipDefaultLanguage = false;

    public PDFLoader(Context context, ArrayList<Book> books, VBookzDB vBookzDB, boolean zipDefaultLanguage) {
        super(context);
        this.context = context;
        this.vBookzDB = vBookzDB;

        decompress = new Decompress(context, "");
        this.zipDefaultLanguage = zipDefaultLanguage;
    }

    /**
     * Static entry point: builds a loader from these arguments and shows a progress dialog that is
     * bound to the loader and the listener.
     */
    public static void execute(FragmentActivity fa, ITaskLoaderListener taskLoaderListener, Context context
            , ArrayList<Book> books, VBookzDB vBookzDB, boolean zipDefaultLanguage) {
        PDFLoader loader = new PDFLoader(context, books, vBookzDB, zipDefaultLanguage);

        TaskProgressDialogFragment.Builder taskProgress = new TaskProgressDialogFragment.Builder(fa, loader, "");
        taskProgress.setCancelable(true)
                .setTaskLoaderListener(taskLoaderListener)
                .show();
    }

    @Override
    public ArrayList<Book> loadInBackground() {
        // True only when this call copied the sample files, so the move below knows not to treat
        // them as old files.
        boolean isFirstRun = false;
        // Both one-shot flags, booksIsAdd and newParentPath, live in this private preferences
        // file. commit writes them synchronously, which is fine on this background thread.
        SharedPreferences prefsUserDetails = context.getSharedPreferences("StartBook", Context.MODE_PRIVATE);
        String isBooksAdd = prefsUserDetails.getString("booksIsAdd", "");
        // Any stored value other than "add", including the "" default when the key is missing,
        // triggers the copy. Once the flag is written, the copy never repeats.
        if (!isBooksAdd.equals("add")) {
            isFirstRun = true;
            String path = "The Declaration of Independence.pdf";
            ApplicationLoader.copyFileFromAssetsToParentPath(path, context);
            path = "Behind Google.pdf";
            ApplicationLoader.copyFileFromAssetsToParentPath(path, context);
            SharedPreferences.Editor editor = prefsUserDetails.edit();
            editor.putString("booksIsAdd", "add");
            editor.commit();
        }
        String isNewParentPath = prefsUserDetails.getString("newParentPath", "");
        // The move to the new parent path runs at most once: after it finishes, the flag reads
        // "new".
        if (!isNewParentPath.equals("new")) {
            ApplicationLoader applicationLoader = new ApplicationLoader();
            // Example PDFs are only moved when they were not just copied
            applicationLoader.copyToNewPath(context, !isFirstRun);

            SharedPreferences.Editor editor = prefsUserDetails.edit();
            editor.putString("newParentPath", "new");
            editor.commit();
        }

        // The books field is refilled on each load and filled by the scan below.
        books = new ArrayList<>();

        if (zipDefaultLanguage) {
            decompress.unzip(1, null);
        }

        ApplicationLoader.getFilesPdf(ApplicationLoader.getvBookzDocumentsFolder(context), books);

        // The scanned list is handed to the database before getAllBook reads it back, so the
        // stored list reflects whatever this step changes.
        vBookzDB.removeNullFromDB(books);

        ArrayList<Book> booksFromDB = vBookzDB.getAllBook();
        // Only the stored books are sorted. Newly found files are appended after the sort, so they
        // land at the end in scan order.
        Collections.sort(booksFromDB, new BookComparator());


        // isBookInTable keeps files that are already stored from being added twice. New ones go
        // both into the table and into the returned list.
        for (int i = 0; i < books.size(); i++) {
            if (!vBookzDB.isBookInTable(books.get(i))) {
                vBookzDB.addBook(books.get(i));
                booksFromDB.add(books.get(i));
            }
        }

        // Covers are rendered for every entry, stored or new. The settings placeholder is added
        // afterwards, so it gets no cover.
        for (int i = 0; i < booksFromDB.size(); i++) {
            booksFromDB.get(i).setCover(context);
        }

        // settings = 1 marks the settings tile that the shelf adapter opens on click; file_size is
        // 1. When the table already holds an equal book, it is not inserted or written again here.
        Book book = new Book("settings");
        book.settings = 1;
        book.file_size = 1;
        book.currentPage = 0;
        if (!vBookzDB.isBookInTable(book)) {
            booksFromDB.add(0, book);
            vBookzDB.updateDB(booksFromDB);
        }
        return booksFromDB;
    }

    /**
     * The loader takes no Bundle arguments; all of its input comes through the constructor.
     */
    @Override
    public Bundle getArguments() {
        return null;
    }

    @Override
    public void setArguments(Bundle args) {

    }
}
