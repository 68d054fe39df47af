package com.dravalin.vbookz_pdf.utils;

import com.dravalin.vbookz_pdf.ui.bookshelf.book.Book;

import java.util.Comparator;

// this is java class which compares Book by using property position - Integer.

public class BookComparator implements Comparator<Book> {
    @Override
    public int compare(Book book1, Book book2) {
        // Sorts ascending by position; a null position on book1 throws NullPointerException.
        return book1.position.compareTo(book2.position);
    }
}
