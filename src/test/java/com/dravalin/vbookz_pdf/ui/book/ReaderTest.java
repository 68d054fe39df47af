/*
 * Robolectric tests that drive the book reader activity over a generated four-page PDF. Each test
 * stores a Book row in VBookzDB at a chosen page and opens BookActivity with the file path and
 * size as extras. It then waits until the PDF view and the seek bar agree on the page before
 * checking widgets or the stored row. Search, the contents screen, the language dialog, sharing
 * and kept progress are all exercised by clicking the real buttons. The contents activity is built
 * by hand from the intent the reader started, and its result is handed back through the reader's
 * own controller.
 */
package com.dravalin.vbookz_pdf.ui.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dravalin.vbookz_pdf.R;
import com.dravalin.vbookz_pdf.TestSupport;
import com.dravalin.vbookz_pdf.ui.bookshelf.BookshelfActivity;
import com.dravalin.vbookz_pdf.ui.bookshelf.book.Book;
import com.dravalin.vbookz_pdf.ui.toc.TOCActivity;
import com.dravalin.vbookz_pdf.utils.VBookzDB;
import com.radaee.reader.PDFReader;
import com.radaee.util.PDFThumbView;

import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

/** The reader, search, contents, language, share and kept progress. */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest {
    /**
     * Matches one or more digits, a colon and exactly two digits, such as "0:00" or "12:34", so
     * the exact times need not be known.
     */
    private static final String TIME = "\\d+:\\d\\d";
    private Application app;
    private File pdf;
    private ActivityController<BookActivity> controller;
    private BookActivity reader;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The word "apple" sits on the first, second and fourth pages, so the search test expects
        // three hits with the fourth page last; the null second argument leaves this file without
        // the password the contents test uses.
        pdf = TestSupport.makePdf(new File(app.getFilesDir(), "book.pdf"), null,
                "alpha apple\nbravo", "charlie delta\necho apple", "foxtrot golf\nhotel", "india juliet\nkilo apple");
    }

    /**
     * Pages are zero-based: addBook(2) is followed by waitPage(2), and the preview label then
     * reads "Page 3"; the row is keyed by path and file length, which is what stored() and the
     * reader look it up by.
     */
    private void addBook(int page) {
        Book book = new Book(pdf.getPath());
        book.file_size = pdf.length();
        book.currentPage = page;
        new VBookzDB(app).addBook(book);
    }

    /**
     * Reads back the row the reader persisted, so a test can check page, language and size after a
     * pause, a destroy or a result from the contents screen.
     */
    private Book stored() {
        return new VBookzDB(app).getItemFromDB(pdf.getPath(), pdf.length());
    }

    private void open(String password) {
        // setup() runs create, start and resume, so the reader is on screen when this returns.
        Intent intent = new Intent(app, BookActivity.class).putExtra("path", pdf.getPath()).putExtra("file_size", pdf.length());
        if (password != null) intent.putExtra("password", password);
        controller = Robolectric.buildActivity(BookActivity.class, intent).setup();
        reader = controller.get();
    }

    /** Ends the reader as Android does when it kills the process, then starts it again from its saved state. */
    private void recreate() {
        Bundle state = new Bundle();
        // The steps follow Android's own order, and the bundle filled here is passed to
        // setup(state), which lets dialog fragments such as SearchDialog and AgreementDialog come
        // back in the new instance.
        controller.pause().stop().saveInstanceState(state).destroy();
        controller = Robolectric.buildActivity(BookActivity.class, reader.getIntent()).setup(state);
        reader = controller.get();
    }

    private int shownPage() {
        // The zero-based index of the page the PDF view is showing.
        return ((PDFReader) reader.findViewById(R.id.pdfView)).m_view.cur;
    }

    private void waitPage(int page) {
        SeekBar bar = reader.findViewById(R.id.bookSeekBar);
        // Both the view and the seek bar must match, so a test never goes on while only one of
        // them has moved to the new page.
        TestSupport.waitUntil(() -> shownPage() == page && bar.getProgress() == page);
    }

    private TOCActivity contents(Intent started) {
        TOCActivity toc = Robolectric.buildActivity(TOCActivity.class, started).setup().get();
        GridView grid = toc.findViewById(R.id.gridView);
        // Polls until all four page cells exist and every cell's ImageView holds a bitmap, so
        // later clicks and the handle count see finished thumbnails.
        TestSupport.waitUntil(() -> grid.getChildCount() == 4
                && TestSupport.findAll(grid, ImageView.class).stream().allMatch(v -> v.getDrawable() instanceof BitmapDrawable));
        return toc;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private int flag(Activity activity) {
        // Gives the drawable resource the language button was built from, which tests compare with
        // R.drawable flag ids.
        return shadowOf(((ImageButton) activity.findViewById(R.id.language_button)).getDrawable()).getCreatedFromResId();
    }

    private void touch(View view, float fromX, float toX, float y) {
        // A down at fromX and an up at toX 50 ms later on the same y: equal x values make a tap,
        // and 900 to 200 makes a leftward swipe that turns one page forward.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toX, y, 0));
    }

    private AlertDialog languageDialog() {
        // Keeps the last showing AlertDialog that has a list view, or null when none is open;
        // reduce((a, b) -> b) picks the most recent.
        return (AlertDialog) ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.isShowing() && d instanceof AlertDialog && ((AlertDialog) d).getListView() != null)
                .reduce((a, b) -> b).orElse(null);
    }

    private void chooseLanguage(int index) {
        AlertDialog dialog = languageDialog();
        // The language list must hold 17 entries; judging by the later checks, index 1 is English
        // UK, 6 is French and 7 is German.
        assertEquals(17, dialog.getListView().getAdapter().getCount());
        shadowOf(dialog).clickOnItem(index);
    }

    @Test
    public void readerShowsSavedPageSeekBarPreviewThumbnailsAndTimes() {
        addBook(2);
        open(null);
        waitPage(2);
        String read = text(reader.findViewById(R.id.pass_time_view)), left = text(reader.findViewById(R.id.remian_time_view));
        assertTrue(read.matches(TIME) && left.matches(TIME));

        SeekBar bar = reader.findViewById(R.id.bookSeekBar);
        SeekBar.OnSeekBarChangeListener seek = shadowOf(bar).getOnSeekBarChangeListener();
        // Starting a drag shows the preview label for the current page, one-based, so stored page
        // 2 reads "Page 3".
        seek.onStartTrackingTouch(bar);
        assertEquals("Page 3", text(reader.findViewById(R.id.miniPageTextView)));
        bar.setProgress(bar.getMax());
        assertEquals("Page 4", text(reader.findViewById(R.id.miniPageTextView)));
        // The reader only jumps when the drag ends; the label alone changes while the bar moves.
        seek.onStopTrackingTouch(bar);
        waitPage(3);
        seek.onStartTrackingTouch(bar);
        bar.setProgress(0);
        assertEquals("Page 1", text(reader.findViewById(R.id.miniPageTextView)));
        ImageView mini = reader.findViewById(R.id.miniPage);
        TestSupport.waitUntil(() -> mini.getDrawable() instanceof BitmapDrawable);
        seek.onStopTrackingTouch(bar);
        waitPage(0);
        // On the first page no time has been read yet, and the time left is longer than it was on
        // page 3.
        assertEquals("0:00", text(reader.findViewById(R.id.pass_time_view)));
        assertNotEquals(left, text(reader.findViewById(R.id.remian_time_view)));

        PDFThumbView thumbs = reader.findViewById(R.id.thumbs);
        // Thumbnails keep the 612 by 792 point page shape, with a 4 dp gap above and below, so
        // each cell is (height - 2 gap) * 612 / 792 wide.
        float gap = 4 * app.getResources().getDisplayMetrics().density, cell = (thumbs.getHeight() - 2 * gap) * 612 / 792;
        // Center of the fourth cell: with a 100 px strip at density 1, gap = 4, cell ≈ 71.1 and x
        // ≈ 4 + 3 × 75.1 + 35.5 ≈ 264.8.
        float x = gap + 3 * (cell + gap) + cell / 2;
        touch(thumbs, x, x, thumbs.getHeight() / 2f);
        waitPage(3);
        assertNotEquals(read, text(reader.findViewById(R.id.pass_time_view)));
    }

    @Test
    public void searchListsHitsOfEveryPageAndFramesTheTappedOne() throws Exception {
        addBook(2);
        open(null);
        waitPage(2);
        reader.findViewById(R.id.search_button).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment search = (DialogFragment) reader.getSupportFragmentManager().findFragmentByTag("SearchDialog");
        View root = search.getView();
        EditText edit = root.findViewById(R.id.searchEditText);
        View clear = root.findViewById(R.id.cleanSearchButton), none = root.findViewById(R.id.noResultsTextView);
        ListView list = root.findViewById(R.id.searchListView);
        assertEquals(View.GONE, clear.getVisibility());

        edit.setText("zulu");
        // The search only runs when Enter is pressed; "zulu" has no hit, so the no-results text
        // shows.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(View.VISIBLE, none.getVisibility());
        edit.setText("apple");
        // The clear button appears as soon as there is text, before any search runs.
        assertEquals(View.VISIBLE, clear.getVisibility());
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(View.GONE, none.getVisibility());
        assertEquals(3, list.getAdapter().getCount());
        String[] pages = {"Page 1", "Page 2", "Page 4"};
        for (int i = 0; i < 3; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(pages[i], text(row.findViewById(R.id.pageTextView)));
            // Each row's snippet starts at the matched word.
            assertTrue(text(row.findViewById(R.id.searchTextView)).startsWith("apple"));
        }
        // Clearing empties the field, hides the button and empties the result list.
        clear.performClick();
        assertEquals("", edit.getText().toString());
        assertEquals(View.GONE, clear.getVisibility());
        assertEquals(0, list.getAdapter().getCount());

        edit.setText("apple");
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // The third hit is on the fourth page, so the reader must move to index 3 and close the
        // dialog.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        waitPage(3);
        assertTrue(reader.getSupportFragmentManager().findFragmentByTag("SearchDialog") == null);
        // The search must not leave a second open handle on the file.
        assertEquals("only the reader's document is open", 1, TestSupport.openHandles(pdf));
        View frame = reader.findViewById(R.id.searchFrameView);
        TestSupport.waitUntil(() -> frame.getVisibility() == View.VISIBLE);
        // Lets a second of main-looper time pass so the frame reaches its final place.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) frame.getLayoutParams();
        float s = reader.findViewById(R.id.pdfView).getWidth() / 612f;
        // Scale s maps 612 page points onto the view width; the hit starts 72 points in, past
        // "kilo " in 12-point Helvetica (widths in 1/1000 em), and line2 turns 700 minus 16 points
        // from the bottom into a distance from the top.
        float x = 72 + PDType1Font.HELVETICA.getStringWidth("kilo ") * 12 / 1000, line2 = (792 - 700 + 16) * s;
        // Allows two pixels of rounding.
        assertEquals(x * s, lp.leftMargin, 2);
        // The frame's top must fall within one 12-point line above the second line's baseline.
        assertTrue(lp.topMargin < line2 && lp.topMargin > line2 - 12 * s);

        // The frame is hidden by hand so the next check shows that tapping the same hit while page
        // 4 is already shown frames it again.
        frame.setVisibility(View.GONE);
        reader.findViewById(R.id.search_button).performClick();
        ShadowLooper.idleMainLooper();
        root = ((DialogFragment) reader.getSupportFragmentManager().findFragmentByTag("SearchDialog")).getView();
        edit = root.findViewById(R.id.searchEditText);
        edit.setText("apple");
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        list = root.findViewById(R.id.searchListView);
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("a hit on the page shown is framed too", View.VISIBLE, frame.getVisibility());

        reader.findViewById(R.id.search_button).performClick();
        ShadowLooper.idleMainLooper();
        // The dialog is left open when the process ends, so recreate() must bring it back in a
        // working state.
        recreate();
        root = ((DialogFragment) reader.getSupportFragmentManager().findFragmentByTag("SearchDialog")).getView();
        edit = root.findViewById(R.id.searchEditText);
        edit.setText("apple");
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("the search dialog restored after the process ended searches", 3, ((ListView) root.findViewById(R.id.searchListView)).getAdapter().getCount());
    }

    @Test
    public void contentsShowPagesAndOutlineAndJumpTheReader() throws Exception {
        // This file needs the password "pw", which open passes on, so the reader and the contents
        // screen both have to open a locked document.
        pdf = TestSupport.makePdf(new File(app.getFilesDir(), "locked.pdf"), "pw", "one", "two", "three", "four");
        addBook(0);
        open("pw");
        waitPage(0);
        reader.findViewById(R.id.toc_button).performClick();
        // The reader starts the contents screen for a result, and its intent is reused to build
        // every later contents instance.
        Intent started = shadowOf(reader).getNextStartedActivityForResult().intent;
        // The reader is paused and stopped, as it would be when covered by another screen.
        controller.pause().stop();
        TOCActivity toc = contents(started);
        assertEquals("only the reader's document is open", 1, TestSupport.openHandles(pdf));
        GridView grid = toc.findViewById(R.id.gridView);
        ListView outline = toc.findViewById(R.id.listView);
        assertEquals(4, grid.getAdapter().getCount());
        assertEquals(View.VISIBLE, grid.getVisibility());
        // The contents button switches to the outline list; the grid becomes INVISIBLE rather than
        // GONE.
        toc.findViewById(R.id.toc_button).performClick();
        assertEquals(View.VISIBLE, outline.getVisibility());
        assertEquals(View.INVISIBLE, grid.getVisibility());
        assertEquals(8, outline.getAdapter().getCount());
        // Row 3 is "Section 2.1", whose subtitle shows the one-based page "2".
        View row = outline.getAdapter().getView(3, null, outline);
        assertEquals("Section 2.1", text(row.findViewById(R.id.titleView)));
        assertEquals("2", text(row.findViewById(R.id.subtitleView)));
        toc.findViewById(R.id.page_button).performClick();
        assertEquals(View.VISIBLE, grid.getVisibility());
        toc.findViewById(R.id.library_button).performClick();
        assertEquals(BookshelfActivity.class.getName(), shadowOf(toc).getNextStartedActivity().getComponent().getClassName());

        // Tapping an outline entry returns result code 6 and already stores zero-based page 1
        // before the reader has seen the result.
        row.findViewById(R.id.titleView).performClick();
        assertEquals(6, shadowOf(toc).getResultCode());
        assertTrue(toc.isFinishing());
        assertEquals(1, stored().currentPage);
        // The result is delivered between restart and resume, as Android does when the reader
        // comes back to the front.
        controller.restart();
        shadowOf(reader).receiveResult(started, 6, shadowOf(toc).getResultIntent());
        controller.resume();
        waitPage(1);

        toc = contents(started);
        ((GridView) toc.findViewById(R.id.gridView)).getChildAt(3).findViewById(R.id.pageImageView).performClick();
        assertEquals(6, shadowOf(toc).getResultCode());
        assertEquals(3, stored().currentPage);

        toc = contents(started);
        // The resume button only finishes the screen, with RESULT_CANCELED and no page change.
        toc.findViewById(R.id.resume_button).performClick();
        assertTrue(toc.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(toc).getResultCode());
    }

    @Test
    public void languageChosenInReaderAndContentsIsKeptWithTheBook() throws Exception {
        addBook(0);
        open(null);
        waitPage(0);
        reader.findViewById(R.id.language_button).performClick();
        chooseLanguage(6);
        assertEquals(R.drawable.fr_fr_flag, flag(reader));
        // The reader writes the language when it pauses.
        controller.pause();
        assertEquals("vbookz.pdf.lang.french", stored().language);
        controller.resume();
        assertEquals("only the reader's document is open", 1, TestSupport.openHandles(pdf));

        reader.findViewById(R.id.toc_button).performClick();
        controller.pause().stop();
        // The contents screen shows the French flag it read for this book.
        TOCActivity toc = contents(shadowOf(reader).getNextStartedActivity());
        assertEquals(R.drawable.fr_fr_flag, flag(toc));
        toc.findViewById(R.id.language_button).performClick();
        chooseLanguage(7);
        assertEquals(R.drawable.de_de_flag, flag(toc));
        // The contents screen writes German at once, without waiting for a pause.
        assertEquals("vbookz.pdf.lang.german", stored().language);
        toc.findViewById(R.id.resume_button).performClick();
        // On return the reader must pick up the language the contents screen stored.
        controller.restart().resume();
        // The play button shows an agreement dialog that offers the voice for the current
        // language.
        reader.findViewById(R.id.play_button).performClick();
        ShadowLooper.idleMainLooper();
        View agreement = ((DialogFragment) reader.getSupportFragmentManager().findFragmentByTag("AgreementDialog")).getView();
        assertEquals(R.drawable.de_de_flag, shadowOf(((ImageView) agreement.findViewById(R.id.flagImageView)).getDrawable()).getCreatedFromResId());
        // The dialog, with its flag and title, must survive the process ending.
        recreate();
        agreement = ((DialogFragment) reader.getSupportFragmentManager().findFragmentByTag("AgreementDialog")).getView();
        assertEquals(R.drawable.de_de_flag, shadowOf(((ImageView) agreement.findViewById(R.id.flagImageView)).getDrawable()).getCreatedFromResId());
        assertEquals("Buy the German voice", text(agreement.findViewById(R.id.titleAgreement)));
        controller.pause();
        assertEquals(R.drawable.de_de_flag, flag(reader));
        assertEquals("vbookz.pdf.lang.german", stored().language);
    }

    @Test
    public void shareSendsThePdf() {
        addBook(0);
        open(null);
        reader.findViewById(R.id.share_button).performClick();
        Intent chooser = shadowOf(reader).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/pdf", send.getType());
        assertEquals(Uri.fromFile(pdf), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("Chapter 1", send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void progressIsKeptAndRestored() {
        addBook(0);
        // Clearing the stored language makes the reader open its language dialog by itself, which
        // chooseLanguage answers without a button click.
        Book noLanguage = stored();
        noLanguage.language = null;
        new VBookzDB(app).updateItemDb(noLanguage);
        open(null);
        waitPage(0);
        chooseLanguage(1);
        touch(reader.findViewById(R.id.pdfView), 900, 200, 800);
        waitPage(1);
        String read = text(reader.findViewById(R.id.pass_time_view)), left = text(reader.findViewById(R.id.remian_time_view));
        // Destroying the reader must persist the page, the language and sizeBook, one character
        // count for each of the four pages.
        controller.pause().stop().destroy();
        Book book = stored();
        assertEquals(1, book.currentPage);
        assertEquals("vbookz.pdf.lang.english_uk", book.language);
        assertTrue(book.sizeBook, book.sizeBook.matches("\\[\\d+, \\d+, \\d+, \\d+\\]"));

        open(null);
        waitPage(1);
        // With a language stored, reopening shows no language dialog, and both times come back
        // unchanged.
        assertEquals(null, languageDialog());
        assertEquals(R.drawable.en_gb_flag, flag(reader));
        assertEquals(read, text(reader.findViewById(R.id.pass_time_view)));
        assertEquals(left, text(reader.findViewById(R.id.remian_time_view)));
    }
}
