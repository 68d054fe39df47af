/*
 * Checks the bookshelf rules under Robolectric: how many rows ShelfAdapter reports, where a row
 * places its books, how BookshelfActivity sums and removes folders, and how BookComparator orders
 * books. The activity is only built, not taken through its lifecycle, and serves as the Context
 * and resource source for the adapter.
 */
package com.dravalin.vbookz_pdf.ui.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dravalin.vbookz_pdf.R;
import com.dravalin.vbookz_pdf.ui.bookshelf.adapter.ShelfAdapter;
import com.dravalin.vbookz_pdf.ui.bookshelf.book.Book;
import com.dravalin.vbookz_pdf.utils.BookComparator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShelfRulesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final BookshelfActivity activity = Robolectric.buildActivity(BookshelfActivity.class).get();

    /** A shelf as the activity builds it on a 1080 px wide screen: 3 books a row, 5 rows on screen. */
    private ShelfAdapter shelf(int count) {
        ArrayList<Book> books = new ArrayList<>();
        for (int i = 0; i < count; i++) books.add(new Book("/d/" + i + ".pdf"));
        // The three numbers are books per row, screen width in px and rows on screen, as the doc
        // comment says; the tests below depend on 3 and 1080.
        return new ShelfAdapter(activity, books, 3, 1080, 5);
    }

    private static int left(View view) {
        // The adapter places books by left margin, so reading it shows where a view sits; the cast
        // fails if the view's params carry no margins.
        return ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).leftMargin;
    }

    @Test
    public void rowsFillTheScreenAndRoundUp() {
        // No books give no rows; 7 books need 3 rows but the count is padded up to the 5 visible
        // rows; 18 books fill 6 rows; 16 books need 5 full rows plus one with a single book, so
        // also 6.
        assertEquals(0, shelf(0).getCount());
        assertEquals(5, shelf(7).getCount());
        assertEquals(6, shelf(18).getCount());
        assertEquals(6, shelf(16).getCount());
    }

    @Test
    public void aRowIsCentredWithBooksOneBookAndIntervalApart() {
        // A ListView parent gives getView a real parent to inflate the row against.
        View row = shelf(3).getView(0, null, new ListView(activity));
        // The first child of the top shelf line is the container whose children are the books.
        ViewGroup line = (ViewGroup) ((ViewGroup) row.findViewById(R.id.shelfLineRelativeLayoutTop)).getChildAt(0);
        float book = activity.getResources().getDimension(R.dimen.size_book);
        float interval = activity.getResources().getDimension(R.dimen.size_interval);
        // Centred means equal space on both sides: twice the first book's margin equals 1080 minus
        // three books and two intervals, within 1 px of rounding.
        assertEquals(1080 - 3 * book - 2 * interval, 2 * left(line), 1);
        // The second book starts one book width plus one interval after the first, truncated to
        // int as margins are.
        assertEquals((int) (book + interval), left(line.getChildAt(1)));
    }

    @Test
    public void folderSizeSumsNestedFilesAndDeleteRecursiveRemovesTheTree() throws IOException {
        File root = tmp.newFolder("voice");
        new File(root, "x/y").mkdirs();
        Files.write(new File(root, "a.dat").toPath(), new byte[3]);
        Files.write(new File(root, "x/y/b.dat").toPath(), new byte[4]);
        // 3 bytes at the top plus 4 bytes two folders down give 7, so nested files are counted.
        assertEquals(7, BookshelfActivity.folderSize(root));
        BookshelfActivity.DeleteRecursive(root.getPath());
        assertFalse(root.exists());
        // Deleting a path that no longer exists must return without throwing.
        BookshelfActivity.DeleteRecursive(root.getPath());
    }

    @Test
    public void booksSortAscendingByPosition() {
        List<Book> books = new ArrayList<>();
        for (int position : new int[]{2, 0, 1}) {
            Book book = new Book("/d/" + position + ".pdf");
            book.position = position;
            books.add(book);
        }
        // Positions were added as 2, 0, 1, so the sorted paths show the comparator orders by
        // position, not by insertion.
        Collections.sort(books, new BookComparator());
        assertEquals(Arrays.asList("/d/0.pdf", "/d/1.pdf", "/d/2.pdf"),
                Arrays.asList(books.get(0).getFindingFile(), books.get(1).getFindingFile(), books.get(2).getFindingFile()));
    }
}
