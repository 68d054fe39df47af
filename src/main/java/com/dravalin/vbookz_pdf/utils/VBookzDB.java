/*
 * Stores bookshelf state, one row per Book, through PDFDBHelper. Each public method opens the
 * writable database, runs its query or update and closes the helper again, so the sQLiteDatabase
 * field only points at the latest connection. A row is found by its path, bound as an argument,
 * plus its file size, cast to int and written into the SQL text. Stored values go through the same
 * cast, so lookups agree. updateDB and removeNullFromDB reconcile the table with the shelf list
 * held in memory.
 */
package com.dravalin.vbookz_pdf.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dravalin.vbookz_pdf.ui.bookshelf.book.Book;

import java.util.ArrayList;

public class VBookzDB {
    private SQLiteDatabase sQLiteDatabase = null;
    private PDFDBHelper pdfdbHelper = null;
    /**
     * Every column except _id; the lookup methods select these, while the full-table reads pass
     * null to get all columns.
     */
    private String[] columns = {"path_pdf_file", "current_page", "position", "file_size", "settings", "new_book", "language", "sizeBook"};

    public VBookzDB(Context context) {
        pdfdbHelper = new PDFDBHelper(context);
    }

    public ContentValues getContentValuesFromBook(Book book) {
        ContentValues cv = new ContentValues();
        cv.put("path_pdf_file", book.getFindingFile());
        cv.put("current_page", book.currentPage);
        // position is the order on the shelf; swapItemsInPosition and updateDB use it to find and
        // reorder rows.
        cv.put("position", book.position);
        // The cast keeps sizes up to 2,147,483,647 unchanged; 3,000,000,000 bytes would be stored
        // as -1,294,967,296, the same value the queries compute.
        cv.put("file_size", (int) book.file_size);
        cv.put("settings", book.settings);
        cv.put("new_book", book.newBook);
        cv.put("language", book.language);
        cv.put("sizeBook", book.sizeBook);
        return cv;
    }

    /**
     * Same mapping as getContentValuesFromBook except path_pdf_file, which takes name, so
     * updateName can move a row to a new path.
     */
    public ContentValues getContentValuesFromBookRename(Book book, String name) {
        ContentValues cv = new ContentValues();
        cv.put("path_pdf_file", name);
        cv.put("current_page", book.currentPage);
        cv.put("position", book.position);
        cv.put("file_size", (int) book.file_size);
        cv.put("settings", book.settings);
        cv.put("new_book", book.newBook);
        cv.put("language", book.language);
        cv.put("sizeBook", book.sizeBook);
        return cv;
    }

    public boolean addBook(Book book) {
        sQLiteDatabase = pdfdbHelper.getWritableDatabase();
        ContentValues cv = getContentValuesFromBook(book);
        long count_insert = sQLiteDatabase.insert(PDFDBHelper.TABLE_NAME, null, cv);
        pdfdbHelper.close();
        // insert returns the new row id, counted from 1 by autoincrement, or -1 when it fails.
        return count_insert > 0;
    }

    public boolean removeBook(Book book) {
        sQLiteDatabase = pdfdbHelper.getWritableDatabase();
        // Deletes every row with that path and size, so duplicate rows go together; returns true
        // when at least one row was removed.
        long count_deleted = sQLiteDatabase.delete(PDFDBHelper.TABLE_NAME,
                "path_pdf_file = ? AND " + "file_size" +
                        " = " + (int) book.file_size,
                new String[]{book.getFindingFile()});
        pdfdbHelper.close();
        return (count_deleted > 0);
    }

    public boolean isBookInTable(Book book) {
        sQLiteDatabase = pdfdbHelper.getWritableDatabase();
        Cursor cursor = sQLiteDatabase.query(PDFDBHelper.TABLE_NAME,
                columns,
                "path_pdf_file = ? AND " + "file_size" +
                        " = " + (int) book.file_size, new String[]{book.getFindingFile()}, null, null, null);
        // Only existence matters; no column values are read from the cursor.
        if (cursor.moveToFirst()) {
            cursor.close();
            pdfdbHelper.close();
            return true;
        } else {
            cursor.close();
            pdfdbHelper.close();
            return false;
        }
    }

    /**
     * Finds rows by position value alone and overwrites each matched row with all of the other
     * book's fields. The row at book_1's position is picked by its _id before the first update,
     * because that update gives book_2's row the same position.
     */
    public void swapItemsInPosition(Book book_1, Book book_2) {
        sQLiteDatabase = pdfdbHelper.getWritableDatabase();
        ContentValues cv_1 = getContentValuesFromBook(book_1);
        ContentValues cv_2 = getContentValuesFromBook(book_2);
        sQLiteDatabase = pdfdbHelper.getWritableDatabase();
        // id_1 stays -1 when no row has book_1's position, and then the second update matches
        // nothing.
        Cursor cursor = sQLiteDatabase.query(PDFDBHelper.TABLE_NAME, new String[]{"_id"}, "position = ?", new String[]{String.valueOf(book_1.position)}, null, null, null);
        long id_1 = cursor.moveToFirst() ? cursor.getLong(0) : -1;
        cursor.close();
        // Every row at book_2's position is overwritten with all of book_1's values, its position
        // included.
        sQLiteDatabase.update(PDFDBHelper.TABLE_NAME, cv_1, "position" + " = " + book_2.position, null);
        sQLiteDatabase.update(PDFDBHelper.TABLE_NAME, cv_2, "_id = ?", new String[]{String.valueOf(id_1)});
        pdfdbHelper.close();
    }

    public void updateItemDb(Book book) {
        sQLiteDatabase = pdfdbHelper.getWritableDatabase();
        ContentValues cv = getContentValuesFromBook(book);
        sQLiteDatabase = pdfdbHelper.getWritableDatabase();
        // The row is found by this book's own path and size, so a changed path or size cannot be
        // written through this method; a rename goes through updateName.
        sQLiteDatabase.update(PDFDBHelper.TABLE_NAME, cv, "path_pdf_file = ?" +
                " AND " + "file_size" + " = " + (int) book.file_size, new String[]{book.getFindingFile()});
        pdfdbHelper.close();
    }

    public void updateName(Book book, Book newBook) {
        sQLiteDatabase = pdfdbHelper.getWritableDatabase();
        ContentValues cv = getContentValuesFromBookRename(book, newBook.getFindingFile());
        sQLiteDatabase = pdfdbHelper.getWritableDatabase();
        // Matches the row by the old book and keeps its other fields, including the old file size,
        // replacing only the path with newBook's.
        sQLiteDatabase.update(PDFDBHelper.TABLE_NAME, cv, "path_pdf_file = ?" +
                " AND " + "file_size" + " = " + (int) book.file_size, new String[]{book.getFindingFile()});
        pdfdbHelper.close();
    }

    public Book getItemFromDB(String name, Long size) {
        sQLiteDatabase = pdfdbHelper.getWritableDatabase();
        Book book = null;
        Cursor cursor = sQLiteDatabase.query(PDFDBHelper.TABLE_NAME,
                columns,
                "path_pdf_file = ? AND " + "file_size" +
                        " = " + size.intValue(), new String[]{name}, null, null, null);
        if (cursor.moveToFirst()) {
            // Column indexes are looked up once, before the loop, and reused for every matching
            // row.
            int PATH_INDEX = cursor.getColumnIndex("path_pdf_file");
            int CURRENT_PAGE_INDEX = cursor.getColumnIndex("current_page");
            int POSITION_INDEX = cursor.getColumnIndex("position");
            int SIZE_OF_FILE_INDEX = cursor.getColumnIndex("file_size");
            int SETTINGS_INDEX = cursor.getColumnIndex("settings");
            int NEWBOOK_INDEX = cursor.getColumnIndex("new_book");
            int LANGUAGE_INDEX = cursor.getColumnIndex("language");
            int SIZE_INDEX = cursor.getColumnIndex("sizeBook");
            // When several rows match, each pass replaces book, so the last row wins; with no
            // match, null is returned.
            do {
                book = new Book(cursor.getString(PATH_INDEX));
                book.currentPage = cursor.getInt(CURRENT_PAGE_INDEX);
                book.position = cursor.getInt(POSITION_INDEX);
                // Read back as long, but it holds the int-cast value written by
                // getContentValuesFromBook.
                book.file_size = cursor.getLong(SIZE_OF_FILE_INDEX);
                book.settings = cursor.getInt(SETTINGS_INDEX);
                book.newBook = cursor.getInt(NEWBOOK_INDEX);
                book.language = cursor.getString(LANGUAGE_INDEX);
                book.sizeBook = cursor.getString(SIZE_INDEX);
            } while (cursor.moveToNext());
        }
        cursor.close();
        pdfdbHelper.close();
        return book;
    }

    public ArrayList<Book> getAllBook() {
        sQLiteDatabase = pdfdbHelper.getWritableDatabase();
        ArrayList<Book> books = new ArrayList<>();
        // No ordering is requested, so rows come in whatever order SQLite returns them;
        // BookComparator can sort the list by position afterwards.
        Cursor cursor = sQLiteDatabase.query(PDFDBHelper.TABLE_NAME,
                null, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            int PATH_INDEX = cursor.getColumnIndex("path_pdf_file");
            int CURRENT_PAGE_INDEX = cursor.getColumnIndex("current_page");
            int POSITION_INDEX = cursor.getColumnIndex("position");
            int SIZE_OF_FILE_INDEX = cursor.getColumnIndex("file_size");
            int SETTINGS_INDEX = cursor.getColumnIndex("settings");
            int NEWBOOK_INDEX = cursor.getColumnIndex("new_book");
            int LANGUAGE_INDEX = cursor.getColumnIndex("language");
            int SIZE_INDEX = cursor.getColumnIndex("sizeBook");
            do {
                // Each row becomes a new Book built from its path, with every other stored column
                // copied onto it.
                Book book = new Book(cursor.getString(PATH_INDEX));
                book.currentPage = cursor.getInt(CURRENT_PAGE_INDEX);
                book.position = cursor.getInt(POSITION_INDEX);
                book.file_size = cursor.getLong(SIZE_OF_FILE_INDEX);
                book.settings = cursor.getInt(SETTINGS_INDEX);
                book.newBook = cursor.getInt(NEWBOOK_INDEX);
                book.language = cursor.getString(LANGUAGE_INDEX);
                book.sizeBook = cursor.getString(SIZE_INDEX);
                books.add(book);
            } while (cursor.moveToNext());
        }
        cursor.close();
        pdfdbHelper.close();
        return books;
    }

    public void updateDB(ArrayList<Book> books) {
        sQLiteDatabase = pdfdbHelper.getWritableDatabase();
        Cursor cursor = sQLiteDatabase.query(PDFDBHelper.TABLE_NAME,
                null, null, null, null, null, null);
        // With an empty table nothing is read and the list is not consulted.
        if (cursor.moveToFirst()) {
            int PATH_INDEX = cursor.getColumnIndex("path_pdf_file");
            int CURRENT_PAGE_INDEX = cursor.getColumnIndex("current_page");
            int POSITION_INDEX = cursor.getColumnIndex("position");
            int SIZE_OF_FILE_INDEX = cursor.getColumnIndex("file_size");
            int SETTINGS_INDEX = cursor.getColumnIndex("settings");
            int NEWBOOK_INDEX = cursor.getColumnIndex("new_book");
            int LANGUAGE_INDEX = cursor.getColumnIndex("language");
            int SIZE_INDEX = cursor.getColumnIndex("sizeBook");
            do {
                Book book = new Book(cursor.getString(PATH_INDEX));
                book.currentPage = cursor.getInt(CURRENT_PAGE_INDEX);
                book.position = cursor.getInt(POSITION_INDEX);
                book.file_size = cursor.getLong(SIZE_OF_FILE_INDEX);
                book.settings = cursor.getInt(SETTINGS_INDEX);
                book.newBook = cursor.getInt(NEWBOOK_INDEX);
                book.language = cursor.getString(LANGUAGE_INDEX);
                book.sizeBook = cursor.getString(SIZE_INDEX);
                // indexOf compares through Book.equals. Example: with the list [A, B] and rows A
                // at position 5, C with settings 0 and D with settings 1, A is rewritten with
                // position 0, C is deleted and D stays.
                if (books.indexOf(book) == -1) {
                    if (book.settings == 0) {
                        // removeBook and updateItemDb open and close the helper themselves while
                        // this cursor is still being read.
                        removeBook(book);
                    }
                } else {
                    // The index found in the list becomes the stored position, so the table
                    // follows the order of the list.
                    book.position = books.indexOf(book);
                    updateItemDb(book);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        pdfdbHelper.close();
    }

    /**
     * Deletes the same rows as updateDB but leaves the stored positions of the remaining rows as
     * they are.
     */
    public void removeNullFromDB(ArrayList<Book> books) {
        sQLiteDatabase = pdfdbHelper.getWritableDatabase();
        Cursor cursor = sQLiteDatabase.query(PDFDBHelper.TABLE_NAME,
                null, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            int PATH_INDEX = cursor.getColumnIndex("path_pdf_file");
            int CURRENT_PAGE_INDEX = cursor.getColumnIndex("current_page");
            int POSITION_INDEX = cursor.getColumnIndex("position");
            int SIZE_OF_FILE_INDEX = cursor.getColumnIndex("file_size");
            int SETTINGS_INDEX = cursor.getColumnIndex("settings");
            int NEWBOOK_INDEX = cursor.getColumnIndex("new_book");
            int LANGUAGE_INDEX = cursor.getColumnIndex("language");
            int SIZE_INDEX = cursor.getColumnIndex("sizeBook");
            do {
                Book book = new Book(cursor.getString(PATH_INDEX));
                book.currentPage = cursor.getInt(CURRENT_PAGE_INDEX);
                book.position = cursor.getInt(POSITION_INDEX);
                book.file_size = cursor.getLong(SIZE_OF_FILE_INDEX);
                book.settings = cursor.getInt(SETTINGS_INDEX);
                book.newBook = cursor.getInt(NEWBOOK_INDEX);
                book.language = cursor.getString(LANGUAGE_INDEX);
                book.sizeBook = cursor.getString(SIZE_INDEX);
                if (books.indexOf(book) == -1) {
                    if (book.settings == 0) {
                        removeBook(book);
                    }
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        pdfdbHelper.close();
    }
}
