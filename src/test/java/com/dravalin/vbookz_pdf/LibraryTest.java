/*
 * Runs BookshelfActivity, BookActivity and SettingsActivity under Robolectric against real files
 * in the app's documents folder, the VBookzDB database and the SETTINGS preferences. Each test
 * launches the shelf, waits until no loader dialog is left, then acts through views, intents,
 * broadcasts and shadows. Time is advanced by hand in 16 ms steps, so animations, drags and posted
 * work only move when a test runs the clock. The first shelf item is the settings entry, so books
 * start at index 1.
 */
package com.dravalin.vbookz_pdf;

import static com.dravalin.vbookz_pdf.TestSupport.findAll;
import static com.dravalin.vbookz_pdf.TestSupport.makePdf;
import static com.dravalin.vbookz_pdf.TestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.dravalin.vbookz_pdf.service.BackgroundSoundService;
import com.dravalin.vbookz_pdf.ui.about.AboutActivity;
import com.dravalin.vbookz_pdf.ui.book.BookActivity;
import com.dravalin.vbookz_pdf.ui.bookshelf.BookshelfActivity;
import com.dravalin.vbookz_pdf.ui.bookshelf.book.Book;
import com.dravalin.vbookz_pdf.ui.bookshelf.view.BookView;
import com.dravalin.vbookz_pdf.ui.settings.SettingsActivity;
import com.dravalin.vbookz_pdf.ui.settings.SettingsHelper;
import com.dravalin.vbookz_pdf.ui.settings.adapter.view.CellView;
import com.dravalin.vbookz_pdf.utils.ApplicationLoader;
import com.dravalin.vbookz_pdf.utils.VBookzDB;
import com.radaee.reader.PDFReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The library: first run, opening books, editing the shelf, imports, downloads, music, settings. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    /**
     * Compared with the component of started and stopped service intents.
     */
    private static final String MUSIC = BackgroundSoundService.class.getName();
    private final Application app = RuntimeEnvironment.getApplication();
    private final File docs = ApplicationLoader.getvBookzDocumentsFolder(app);
    private ActivityController<BookshelfActivity> controller;
    private BookshelfActivity shelf;

    @Test
    public void firstRunFillsTheShelf() throws Exception {
        // A PDF in the old external folder and one in a subfolder of it must end up in the
        // documents folder, and the old folder must be gone.
        File old = new File(Environment.getExternalStorageDirectory(), "vBookz Documents");
        makePdf(new File(old, "Old Notes.pdf"), null, "Old notes");
        makePdf(new File(old, "Archive/Old Letters.pdf"), null, "Old letters");
        launch(new Intent());
        List<String> inDb = new ArrayList<>();
        for (Book b : new VBookzDB(app).getAllBook()) inDb.add(b.getFindingFile());
        // Two bundled books and the two old ones, each as a file and as a database row keyed by
        // path.
        for (String name : new String[]{"The Declaration of Independence.pdf", "Behind Google.pdf", "Old Notes.pdf", "Old Letters.pdf"}) {
            assertTrue(name, new File(docs, name).exists());
            assertTrue(name, inDb.contains(new File(docs, name).getPath()));
        }
        assertFalse(old.exists());
        File voice = new File(app.getExternalFilesDir("vBookzPDF Voice"), "hq-lf-USEnglish-Heather-22khz");
        // The voice pack must be unpacked to its full size in bytes.
        assertEquals(21661964, BookshelfActivity.folderSize(voice));
        List<BookView> views = books();
        // Five views: the settings entry, flagged by settings 1, then four books with rendered
        // covers.
        assertEquals(5, views.size());
        assertEquals(1, views.get(0).book.settings);
        for (BookView v : views.subList(1, 5)) assertNotNull(v.book.coverBitmap);
    }

    @Test
    public void damagedVoiceIsUnzippedAgain() throws Exception {
        File voice = new File(app.getExternalFilesDir("vBookzPDF Voice"), "hq-lf-USEnglish-Heather-22khz");
        voice.mkdirs();
        // An empty voice file makes the folder smaller than expected, so the launch must unpack
        // the pack again.
        new FileOutputStream(new File(voice, "Heather.dat")).close();
        launch(new Intent());
        assertEquals(21661964, BookshelfActivity.folderSize(voice));
    }

    @Test
    public void tappedBookOpensAtItsSavedPage() throws Exception {
        File story = makePdf(new File(docs, "Story.pdf"), null, "Page one", "Page two", "Page three");
        launch(new Intent());
        VBookzDB db = new VBookzDB(app);
        Book saved = db.getItemFromDB(story.getPath(), story.length());
        // Pages are zero-based, so 1 is the second page; the reader's seek bar and PDF view must
        // both start there.
        saved.currentPage = 1;
        db.updateItemDb(saved);
        // The first tap starts the opening animation; a tap on another book during it is ignored,
        // so exactly one activity, for the story, is started.
        book(story.getName()).performClick();
        Intent open = tap("Behind Google.pdf");
        // Opening must not leave the file open.
        assertEquals(0, TestSupport.openHandles(story));
        assertNull(shadowOf(shelf).getNextStartedActivity());
        assertEquals(BookActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(story.getPath(), open.getStringExtra("path"));
        // Path and size are the same pair getItemFromDB looks rows up by.
        assertEquals(story.length(), open.getLongExtra("file_size", 0));
        BookActivity reader = read(open);
        assertEquals(1, ((SeekBar) reader.findViewById(R.id.bookSeekBar)).getProgress());
        assertEquals(1, ((PDFReader) reader.findViewById(R.id.pdfView)).m_view.cur);
    }

    @Test
    public void lockedBookAsksForItsPassword() throws Exception {
        File locked = makePdf(new File(docs, "Locked.pdf"), "secret", "Hidden");
        launch(new Intent());
        // A wrong password starts nothing and shows a toast.
        assertNull(enterPassword("wrong"));
        assertEquals("Wrong Password!", ShadowToast.getTextOfLatestToast());
        assertEquals("secret", enterPassword("secret").getStringExtra("password"));
        assertEquals(0, TestSupport.openHandles(locked));
    }

    @Test
    public void dragInEditModeReordersAndDoneSavesIt() {
        launch(new Intent());
        int[] shelved = new int[2], copied = new int[2];
        // The edit copy of a shelf view must sit at the same screen position as the original.
        books().get(2).getLocationOnScreen(shelved);
        List<BookView> overlay = startEdit();
        overlay.get(2).getLocationOnScreen(copied);
        assertArrayEquals(shelved, copied);
        assertEquals(View.VISIBLE, shelf.findViewById(R.id.done_button).getVisibility());
        assertEquals(3, overlay.size());
        BookView dragged = overlay.get(1);
        Book moved = dragged.book, other = overlay.get(2).book;
        int left = ((RelativeLayout.LayoutParams) dragged.getLayoutParams()).leftMargin;
        // Distance between two neighbouring slots, the move that reaches the next book.
        int step = overlay.get(2).getLeft() - dragged.getLeft();
        // A wiggle within its own slot leaves the book there
        int wiggle = dragged.getWidth() * 3 / 4;
        touch(dragged, MotionEvent.ACTION_DOWN, 500);
        // The finger swings three quarters of a width each way but never a full slot, so releasing
        // must return the margin to its start.
        for (int dx : new int[]{wiggle, wiggle, -wiggle, -wiggle}) {
            touch(dragged, MotionEvent.ACTION_MOVE, 500 + dx);
            runClock(32);
        }
        touch(dragged, MotionEvent.ACTION_UP, 500 - wiggle);
        runClock(32);
        assertEquals(left, ((RelativeLayout.LayoutParams) dragged.getLayoutParams()).leftMargin);
        touch(dragged, MotionEvent.ACTION_DOWN, 500);
        touch(dragged, MotionEvent.ACTION_MOVE, 500 + step);
        // During a drag the margin follows the finger at once, before any frame runs.
        assertEquals(left + step, ((RelativeLayout.LayoutParams) dragged.getLayoutParams()).leftMargin);
        runClock(32);
        // After frames pass, releasing over the neighbour's slot swaps the two, and Done writes
        // the new order to the database.
        touch(dragged, MotionEvent.ACTION_MOVE, 500 + step);
        touch(dragged, MotionEvent.ACTION_UP, 500 + step);
        shelf.findViewById(R.id.done_button).performClick();
        assertEquals(2, (int) dbBook(moved).position);
        assertEquals(1, (int) dbBook(other).position);
    }

    @Test
    public void deleteInEditModeRemovesFileAndRow() {
        launch(new Intent());
        BookView doomed = startEdit().get(2);
        Book gone = doomed.book;
        doomed.deleteButton.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Two frames let the removal finish before the file and row are checked.
        runClock(32);
        assertFalse(new File(gone.getFindingFile()).exists());
        assertNull(dbBook(gone));
    }

    @Test
    public void openedPdfsAreCopiedWithTheNameRules() throws Exception {
        File in = new File(app.getCacheDir(), "in");
        Uri shortName = Uri.fromFile(makePdf(new File(in, "Short1.pdf"), null, "a"));
        launch(new Intent(Intent.ACTION_VIEW, shortName));
        // The recreated activity keeps the same VIEW intent; the final count of seven files, five
        // imports plus the two bundled books, shows it was not imported twice.
        shelf = controller.recreate().get();
        settle(shelf);
        // Robolectric serves this stream for the content URI; the copy must be named
        // TwentyOneCharName.pdf.
        Uri content = Uri.parse("content://com.example.files/docs/TwentyOneCharName.pdf");
        shadowOf(app.getContentResolver()).registerInputStream(content,
                new FileInputStream(makePdf(new File(in, "x.pdf"), null, "b")));
        view(content);
        Uri longName = Uri.fromFile(makePdf(new File(in, "ThirtyCharacterNameIsLong1.pdf"), null, "c"));
        // A long name is cut to ThirtyCharacterName.pdf, and importing a name already in the
        // folder adds 1 to it: Short1 becomes Short11, ThirtyCharacterName becomes
        // ThirtyCharacterName1.
        view(longName);
        view(shortName);
        view(longName);
        for (String name : new String[]{"Short1.pdf", "TwentyOneCharName.pdf", "ThirtyCharacterName.pdf", "Short11.pdf", "ThirtyCharacterName1.pdf"}) {
            assertTrue(name, new File(docs, name).exists());
            book(name);
        }
        assertEquals(7, docs.list().length);
    }

    @Test
    public void downloadedPdfIsShownFromItsNotification() throws Exception {
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/files/Guide.pdf")));
        // Robolectric numbers the first download 0
        DownloadManager.Request request = shadowOf(app.getSystemService(DownloadManager.class)).getRequest(0);
        File target = new File(shadowOf(request).getDestination().getPath());
        // The download must target the documents folder, compared by canonical path.
        assertEquals(new File(docs, "Guide.pdf").getCanonicalFile(), target.getCanonicalFile());
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        shadowOf(request).setStatus(DownloadManager.STATUS_FAILED);
        downloadComplete();
        // A failed download posts no notification with id 1.
        assertNull(shadowOf(notifications).getNotification(1));
        makePdf(target, null, "Guide");
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        downloadComplete();
        Notification done = shadowOf(notifications).getNotification(1);
        // Delivering the notification's saved intent to the shelf must put the downloaded book on
        // it.
        controller.newIntent(shadowOf(done.contentIntent).getSavedIntent());
        settle(shelf);
        book("Guide.pdf");
    }

    @Test
    public void musicPlaysOnTheShelfAndStaysForSettings() {
        launch(new Intent());
        // Music starts with the shelf and stops when it pauses.
        assertEquals(MUSIC, shadowOf(app).getNextStartedService().getComponent().getClassName());
        controller.pause();
        assertEquals(MUSIC, shadowOf(app).getNextStoppedService().getComponent().getClassName());
        controller.resume();
        books().get(0).performClick();
        Intent started = shadowOf(shelf).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, started).setup();
        controller.pause();
        // Pausing the shelf to show Settings leaves the music playing.
        assertNull(shadowOf(app).getNextStoppedService());
        // userLeaving triggers the onUserLeaveHint of Settings, which stops the music.
        settings.userLeaving().pause().stop();
        assertEquals(MUSIC, shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void settingsAreSavedShownAndReadBack() throws Exception {
        launch(new Intent());
        books().get(0).performClick();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(shelf).getNextStartedActivity()).setup().get();
        controller.pause();
        ListView rows = settings.findViewById(R.id.listView);
        // Row 1 turns music off, row 2 turns sleep on, and rows 4 and 7 pick the first option of
        // each pair.
        for (int row : new int[]{1, 2, 4, 7}) click(rows, row);
        assertEquals(MUSIC, shadowOf(app).getNextStoppedService().getComponent().getClassName());
        SettingsHelper saved = new SettingsHelper(app.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE));
        assertEquals(Arrays.asList(0, 1, 1, 1), Arrays.asList(saved.getBackgroundMusic(), saved.getSleep(), saved.getVoiceTipe(), saved.getMagnifyingGlass()));
        boolean[] shown = new boolean[9];
        // Rows 0, 3 and 6 are headers and are skipped; each pair shows only its chosen option
        // checked.
        for (int row : new int[]{1, 2, 4, 5, 7, 8}) shown[row] = ((CellView) rows.getChildAt(row)).getCheckBox().isChecked();
        assertEquals("[false, false, true, false, true, false, false, true, false]", Arrays.toString(shown));
        controller.resume();
        runClock(32);
        WindowManager.LayoutParams window = ReflectionHelpers.getField(shelf.getWindow().getDecorView().getViewRootImpl(), "mWindowAttributes");
        // With sleep saved as 1, the resumed shelf keeps the screen on.
        assertTrue((window.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        BookActivity reader = read(tap("Behind Google.pdf"));
        // The saved choices also reach the reader: frameWordView shown, rectWordView hidden.
        assertEquals(View.VISIBLE, reader.findViewById(R.id.frameWordView).getVisibility());
        assertEquals(View.GONE, reader.findViewById(R.id.rectWordView).getVisibility());
        click(rows, 10);
        assertEquals(settings.getString(R.string.no_email_clients_installed), ShadowToast.getTextOfLatestToast());
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "mail";
        mailApp.activityInfo.name = "Mail";
        // Registers a handler for the same send intent, so the second tap gets a chooser.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("message/rfc822"), mailApp);
        click(rows, 10);
        // The chooser wraps the mail intent in EXTRA_INTENT.
        Intent mail = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(Build.MODEL));
        click(rows, 11);
        assertEquals(AboutActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    private void view(Uri uri) {
        controller.newIntent(new Intent(Intent.ACTION_VIEW, uri));
        settle(shelf);
    }

    private void downloadComplete() {
        // The broadcast names the request that is read back as id 0.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        ShadowLooper.idleMainLooper();
    }

    private void launch(Intent intent) {
        controller = Robolectric.buildActivity(BookshelfActivity.class, intent).setup();
        shelf = controller.get();
        settle(shelf);
    }

    /** Idles until no dialog fragment (loader progress) is left on the activity. */
    private static void settle(FragmentActivity activity) {
        waitUntil(() -> {
            List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
            // A null list, or only removed or null fragments, means every loader dialog is gone.
            return fragments == null || fragments.stream().allMatch(f -> f == null || !f.isAdded());
        });
    }

    private List<BookView> books() {
        // Idling first lets posted layout and list work finish before the views are collected.
        ShadowLooper.idleMainLooper();
        return findAll(shelf.findViewById(R.id.bookshelfListView), BookView.class);
    }

    private BookView book(String name) {
        // The leading slash requires the whole file name to match, so Short1.pdf does not match a
        // file named XShort1.pdf.
        for (BookView v : books()) if (v.book.getFindingFile().endsWith("/" + name)) return v;
        throw new AssertionError(name + " not on the shelf");
    }

    /** Taps a book, lets the opening animation run and returns the activity it started. */
    private Intent tap(String name) {
        book(name).performClick();
        runClock(1000);
        return shadowOf(shelf).getNextStartedActivity();
    }

    private Intent enterPassword(String password) {
        book("Locked.pdf").performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Types into the dialog's first text field.
        findAll(dialog.getWindow().getDecorView(), EditText.class).get(0).setText(password);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        runClock(1000);
        return shadowOf(shelf).getNextStartedActivity();
    }

    /** Long-presses the first book and returns the laid out edit copies; the endless wobble needs paused frames. */
    private List<BookView> startEdit() {
        // Index 1 is the first book, since 0 is the settings entry.
        BookView first = books().get(1);
        ShadowChoreographer.setPaused(true);
        first.performLongClick();
        runClock(32);
        return findAll(shelf.findViewById(R.id.bookshelfOverlayRelativeLayout), BookView.class);
    }

    private static void touch(View view, int action, float rawX) {
        // Only x varies between calls; y stays at 700 and both times are 0.
        MotionEvent event = MotionEvent.obtain(0, 0, action, rawX, 700, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private Book dbBook(Book book) {
        // Looks the row up by path and size; null once it is deleted.
        return new VBookzDB(app).getItemFromDB(book.getFindingFile(), book.file_size);
    }

    private static BookActivity read(Intent open) {
        BookActivity reader = Robolectric.buildActivity(BookActivity.class, open).setup().get();
        settle(reader);
        return reader;
    }

    private static void click(ListView rows, int row) {
        // The row index is passed as position and id, as SettingsActivity switches on position.
        rows.performItemClick(rows.getChildAt(row), row, row);
        ShadowLooper.idleMainLooper();
    }

    private static void runClock(long ms) {
        // Advances the main looper in 16 ms steps, one per loop while t is below ms: 32 gives two
        // steps, 1000 gives 63.
        for (long t = 0; t < ms; t += 16) ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
    }
}
