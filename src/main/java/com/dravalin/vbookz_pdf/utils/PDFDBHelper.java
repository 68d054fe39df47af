/*
 * Defines the SQLite database vBookzDB at version 1 with one table whose columns hold the Book
 * fields that VBookzDB reads and writes.
 */
package com.dravalin.vbookz_pdf.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PDFDBHelper  extends SQLiteOpenHelper {
    public static final String TABLE_NAME = "vbookz_table";

    public PDFDBHelper(Context context) {
        super(context, "vBookzDB", null, 1);
    }

    /**
     * _id is the only key, so the schema does not stop two rows from sharing a path and file size.
     */
    public static final String DB_CREATE = "create table " + TABLE_NAME + "(" +
            "_id" + " integer primary key autoincrement," +
            "path_pdf_file" + " text," + "current_page" + " integer," +
            "position" + " integer," + "file_size" + " integer," +
            "settings" + " integer," + "new_book" + " integer," +
            "language" + " text," + "sizeBook" + " text" + ");";

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(DB_CREATE);
    }
    /**
     * Empty, so raising the version passed to super leaves an existing table unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
    }
}
