/*
 * Checks VBookzDB's book table under Robolectric: lookup by path and size together, position
 * swapping, removal of rows missing from a given list, and rebuilding from a list. The row whose
 * path is "settings" survives both removal and rebuilding although no list holds it.
 */
package com.dravalin.vbookz_pdf.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.dravalin.vbookz_pdf.ui.bookshelf.book.Book;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class VBookzDBTest {
    private final VBookzDB db = new VBookzDB(RuntimeEnvironment.getApplication());

    private Book add(String path, long size, int position, int settings) {
        Book book = new Book(path);
        book.file_size = size;
        book.position = position;
        book.settings = settings;
        db.addBook(book);
        return book;
    }

    private String positions() {
        Map<String, Integer> map = new TreeMap<>();
        for (Book book : db.getAllBook()) map.put(book.getFindingFile(), book.position);
        return map.toString();
    }

    @Test
    public void aBookIsFoundByPathAndSize() {
        add("/d/a.pdf", 10, 1, 0);
        // Same path with another size makes a second row, so each size finds its own book.
        add("/d/a.pdf", 20, 2, 0);
        assertEquals(1, (int) db.getItemFromDB("/d/a.pdf", 10L).position);
        assertEquals(2, (int) db.getItemFromDB("/d/a.pdf", 20L).position);
        assertNull(db.getItemFromDB("/d/a.pdf", 30L));
        // Both path and size must match; either alone gives null.
        assertNull(db.getItemFromDB("/d/b.pdf", 10L));
        Book other = new Book("/d/a.pdf");
        other.file_size = 30;
        assertFalse(db.isBookInTable(other));
    }

    @Test
    public void rowsMissingFromTheListGoButTheSettingsRowStays() {
        Book a = add("/d/a.pdf", 1, 5, 0);
        Book b = add("/d/b.pdf", 2, 6, 0);
        Book c = add("/d/c.pdf", 3, 7, 0);
        add("settings", 1, 9, 1);
        // After swapping a and b, the stored positions still read a 5 and b 6.
        db.swapItemsInPosition(a, b);
        assertEquals("{/d/a.pdf=5, /d/b.pdf=6, /d/c.pdf=7, settings=9}", positions());
        // b is not in the list, so its row goes; the settings row stays though unlisted.
        db.removeNullFromDB(new ArrayList<>(Arrays.asList(c, a)));
        assertEquals("{/d/a.pdf=5, /d/c.pdf=7, settings=9}", positions());
        // Only listed books that are already stored remain: a goes, new.pdf does not appear, and
        // c, second in the list, gets position 1.
        db.updateDB(new ArrayList<>(Arrays.asList(new Book("/d/new.pdf"), c)));
        assertEquals("{/d/c.pdf=1, settings=9}", positions());
    }
}
