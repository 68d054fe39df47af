/*
 * Drives BookActivity in Robolectric the way the shelf opens a book: a VBookzDB row, then an
 * intent with the path and file size. It checks word-by-word reading against the frame's position
 * on the rendered page, the trial buy alert after page one, dragging the frame, the speed popup,
 * and buying, downloading and deleting voice packs. Loaders and the reader run on real threads, so
 * the helpers both poll and advance the main looper clock. Word timing is read from the clock: 600
 * ms per word at the default, 240 ms at 250 wpm and 300 ms at 200 wpm.
 */
package com.dravalin.vbookz_pdf.ui.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.RectF;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.acapelagroup.android.tts.acattsandroid;
import com.billing.util.IabHelper;
import com.dravalin.vbookz_pdf.R;
import com.dravalin.vbookz_pdf.TestSupport;
import com.dravalin.vbookz_pdf.data.AppManager;
import com.dravalin.vbookz_pdf.data.model.Language;
import com.dravalin.vbookz_pdf.ui.agreement.AgreementDialog;
import com.dravalin.vbookz_pdf.ui.bookshelf.book.Book;
import com.dravalin.vbookz_pdf.ui.settings.SettingsHelper;
import com.dravalin.vbookz_pdf.utils.ApplicationLoader;
import com.dravalin.vbookz_pdf.utils.Decompress;
import com.dravalin.vbookz_pdf.utils.ObjectSerializer;
import com.dravalin.vbookz_pdf.utils.UserUtils;
import com.dravalin.vbookz_pdf.utils.VBookzDB;
import com.dravalin.vbookz_pdf.utils.page_utils.PageUtils;
import com.radaee.pdf.Page;
import com.radaee.reader.PDFReader;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Reading aloud in BookActivity and the voice languages, opened as the shelf opens a book. */
@RunWith(RobolectricTestRunner.class)
public class ReadAloudTest {
    /**
     * Language product ids, which also serve as the purchase keys and as folder names under the
     * voices directory.
     */
    private static final String US = "vbookz.pdf.lang.english_us", UK = "vbookz.pdf.lang.english_uk",
            FRENCH = "vbookz.pdf.lang.french", GERMAN = "vbookz.pdf.lang.german";
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final File voices = ctx.getExternalFilesDir("vBookzPDF Voice");
    private File own;
    private ActivityController<BookActivity> controller;
    private BookActivity book;

    @Before
    public void setUp() throws IOException {
        // Three pages, with two lines on the first: page 0 therefore holds the five words alpha to
        // echo.
        own = TestSupport.makePdf(new File(ApplicationLoader.getvBookzDocumentsFolder(ctx), "own.pdf"), null,
                "alpha bravo charlie\ndelta echo", "foxtrot golf hotel", "india juliet");
        new Decompress(ctx, "").unzip(1, null);
    }

    @After
    public void forgetPurchases() {
        // The download and pack-deletion tests record purchases for UK and GERMAN, so both are
        // reset after every test to keep them from leaking into the next.
        IabHelper.recordPurchase(UK, null);
        IabHelper.recordPurchase(GERMAN, null);
    }

    /**
     * Registers the book in VBookzDB with US English before starting the activity, as the shelf
     * does. It then waits for the loader's progress dialog to close and for the frame to be placed
     * off the left edge.
     */
    private void open(File pdf) {
        Book row = new Book(pdf.getAbsolutePath());
        row.file_size = pdf.length();
        row.language = US;
        new VBookzDB(ctx).addBook(row);
        Intent intent = new Intent(ctx, BookActivity.class)
                .putExtra("path", pdf.getAbsolutePath()).putExtra("file_size", pdf.length());
        controller = Robolectric.buildActivity(BookActivity.class, intent).setup();
        book = controller.get();
        waitForDialog();
        waitWithClock(() -> frame().left > 1);
    }

    /** Waits for work on real threads while the main looper clock runs along. */
    private void waitWithClock(BooleanSupplier condition) {
        // TestSupport.waitUntil only idles the looper, so each round here also moves the clock 20
        // ms so that delayed messages such as the per-word timer can fire.
        TestSupport.waitUntil(() -> {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            return condition.getAsBoolean();
        });
    }

    /** Waits until the latest dialog (a loader's progress dialog) has closed; returns it. */
    private Dialog waitForDialog() {
        // Idled first so that a dialog posted during setup is already showing before it is
        // fetched.
        shadowOf(ctx.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TestSupport.waitUntil(() -> !dialog.isShowing());
        return dialog;
    }

    private void click(int id) {
        book.findViewById(id).performClick();
        shadowOf(ctx.getMainLooper()).idle();
    }

    private boolean shown(int id) {
        return book.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private PDFReader reader() {
        return book.findViewById(R.id.pdfView);
    }

    /** The reading frame as its layout margins place it in the reader. */
    private RectF frame() {
        // The frame is positioned only through margins, so its right and bottom edges are the
        // parent's size minus the right and bottom margins.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) book.frameWordView.getLayoutParams();
        View parent = (View) book.frameWordView.getParent();
        return new RectF(lp.leftMargin, lp.topMargin, parent.getWidth() - lp.rightMargin, parent.getHeight() - lp.bottomMargin);
    }

    /** Pixel box of the word's characters on the shown page. */
    private RectF word(String word) {
        // Uses the page the reader currently shows; indexOf finds the first occurrence of the word
        // in that page's text.
        Page page = reader().m_view.doc.GetPage(reader().m_view.cur);
        page.ObjsStart();
        int at = page.ObjsGetString(0, page.ObjsGetCharCount()).indexOf(word);
        float[] first = new float[4], last = new float[4];
        // The left and top come from the first character's rect (indices 0 and 3) and the right
        // and bottom from the last character's (2 and 1), then PageUtils converts these PDF
        // coordinates to view pixels.
        page.ObjsGetCharRect(at, first);
        page.ObjsGetCharRect(at + word.length() - 1, last);
        PageUtils utils = new PageUtils();
        utils.SetPage(page, reader().m_view.cur, reader().m_view);
        float[] lt = utils.ConvertPDFToPixel(first[0], first[3]), rb = utils.ConvertPDFToPixel(last[2], last[1]);
        return new RectF(lt[0], lt[1], rb[0], rb[1]);
    }

    /** Each word is spoken msPerWord apart; halfway through each, the frame sits on that word's text. */
    private void assertReads(int msPerWord, String... words) {
        // Checks at the midpoint of each word's interval and then idles the remainder, so odd
        // intervals keep their total: 241 ms is idled as 120 ms and then 121 ms.
        for (String w : words) {
            ShadowLooper.idleMainLooper(msPerWord / 2, TimeUnit.MILLISECONDS);
            RectF f = frame(), r = word(w);
            r.inset(1, 1);
            // The frame must enclose the word box shrunk by 1 px, with left edges and vertical
            // centres each within 3 px.
            assertTrue(w + " in " + f, f.contains(r) && Math.abs(f.left - r.left) < 3 && Math.abs(f.centerY() - r.centerY()) < 3);
            ShadowLooper.idleMainLooper(msPerWord - msPerWord / 2, TimeUnit.MILLISECONDS);
        }
    }

    private DialogFragment fragment(Class<?> type) {
        // Fragments are looked up by their simple class name as the tag, after idling so pending
        // transactions commit; the result is null when none is shown.
        shadowOf(ctx.getMainLooper()).idle();
        return (DialogFragment) book.getSupportFragmentManager().findFragmentByTag(type.getSimpleName());
    }

    @Test
    public void readsAloudWordByWordThenTrialStopsAtPageOne() {
        open(own);
        book.findViewById(R.id.play_button).performClick();
        assertTrue(shown(R.id.pause_button));
        // 600 ms per word is 100 wpm, the pace that comes with no saved speed.
        assertReads(600, "alpha", "bravo", "charlie", "delta", "echo");
        // Once page 0 is read the trial halts, and the reader has already turned to page 1 when
        // the buy alert appears.
        waitWithClock(() -> fragment(AlertBuyFragment.class) != null);
        assertEquals(1, reader().m_view.cur);

        ((AlertDialog) fragment(AlertBuyFragment.class).getDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertNotNull(fragment(AgreementDialog.class));
        fragment(AgreementDialog.class).dismiss();
        click(R.id.play_button);
        ((AlertDialog) fragment(AlertBuyFragment.class).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(ctx.getMainLooper()).idle();
        assertEquals(0, reader().m_view.cur);
        assertReads(600, "alpha", "bravo");

        assertTrue(shown(R.id.pause_button));
        click(R.id.pause_button);
        assertTrue(shown(R.id.play_button));
        RectF stopped = frame();
        // Wall time rather than looper time, while waitWithClock keeps the clock moving, so a
        // paused reader gets 1.5 s in which it could move the frame if it were still running.
        long later = System.currentTimeMillis() + 1500;
        waitWithClock(() -> System.currentTimeMillis() > later);
        assertEquals(stopped, frame());
    }

    @Test
    public void sampleBookReadsOnPastPageZero() {
        // The sample book is not stopped by the trial: at 200 wpm (300 ms per word) 85 s of clock
        // takes reading through page 0 and onto page 1.
        ApplicationLoader.copyFileFromAssetsToParentPath("Behind Google.pdf", ctx);
        new SettingsHelper(ctx.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE)).setSpeed(200);
        open(new File(ApplicationLoader.getvBookzDocumentsFolder(ctx), "Behind Google.pdf"));
        click(R.id.play_button);
        ShadowLooper.idleMainLooper(85, TimeUnit.SECONDS);
        waitWithClock(() -> reader().m_view.cur == 1);
        assertReads(300, "September", "1998.", "The", "new");
        assertNull(fragment(AlertBuyFragment.class));
    }

    @Test
    public void draggingTheFrameStartsReadingAtTheWordUnderIt() {
        open(own);
        RectF from = frame(), to = word("echo");
        // Dropped 4 px inside the left edge of echo and on its vertical centre, reached through a
        // midpoint move so the gesture counts as a drag.
        float x = to.left + 4, y = to.centerY();
        touch(MotionEvent.ACTION_DOWN, from.centerX(), from.centerY());
        touch(MotionEvent.ACTION_MOVE, (from.centerX() + x) / 2, y);
        touch(MotionEvent.ACTION_MOVE, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        assertTrue(shown(R.id.pause_button));
        assertReads(600, "echo");

        // On page 1 a tap on the frame brings up the buy alert; after it is dismissed, swiping
        // still turns to page 2.
        swipe();
        waitWithClock(() -> reader().m_view.cur == 1);
        touch(MotionEvent.ACTION_DOWN, frame().centerX(), frame().centerY());
        touch(MotionEvent.ACTION_UP, frame().centerX(), frame().centerY());
        fragment(AlertBuyFragment.class).dismiss();
        swipe();
        waitWithClock(() -> reader().m_view.cur == 2);
    }

    /**
     * A right-to-left fling from x 900 to x 200 over 50 ms at y 800, which turns to the next page.
     */
    private void swipe() {
        reader().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 900, 800, 0));
        reader().dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 200, 800, 0));
    }

    /**
     * Sends events straight to the frame view rather than through the activity, with both down
     * time and event time set to 0.
     */
    private void touch(int action, float x, float y) {
        book.frameWordView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void speedPopupSetsRateEstimateAndSavedSpeed() {
        open(own);
        click(R.id.speed_button);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ((SeekBar) popup.getContentView().findViewById(R.id.speedSeekBar)).setProgress(200);
        assertEquals("250 wpm", ((TextView) popup.getContentView().findViewById(R.id.wpmTextView)).getText().toString());
        TextView remaining = book.findViewById(R.id.remian_time_view);
        String before = remaining.getText().toString();
        popup.dismiss();
        assertNotEquals(before, remaining.getText().toString());

        click(R.id.play_button);
        // 60000 ms / 250 wpm = 240 ms per word.
        assertReads(240, "alpha", "bravo", "charlie");
        // The speed is read back from SETTINGS after onPause.
        controller.pause();
        assertEquals(250, new SettingsHelper(ctx.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE)).getSpeed());
    }

    @Test
    public void buyingAVoiceDownloadsUnzipsAndOnlyAPurchaseKeepsIt() throws Exception {
        // A two-entry pack in which each .voice entry names en_GB; the progress dialog counts one
        // step per entry.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            for (String voice : new String[]{"Rachel", "Graham"}) {
                out.putNextEntry(new ZipEntry(voice + ".voice"));
                out.write("language=en_GB\n".getBytes());
            }
        }
        // Kept in a one-element array so that the server handler serves whatever bytes the test
        // swaps in later.
        byte[][] served = {zip.toByteArray()};
        // Port 0 lets the system pick a free port, which is read back for the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/x.zip", exchange -> {
            exchange.sendResponseHeaders(200, served[0].length);
            exchange.getResponseBody().write(served[0]);
            exchange.close();
        });
        server.start();
        // The Language objects from getLanguages are shared, so the UK download URL is pointed at
        // the local server and put back in finally.
        Language uk = AppManager.getLanguages().get(1);
        String url = uk.getDownloadURL();
        uk.setDownloadURL("http://127.0.0.1:" + server.getAddress().getPort() + "/x.zip");
        try {
            open(own);
            click(R.id.language_button);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
            ProgressDialog progress = agreeAndDownload();
            assertEquals(2, progress.getMax());
            assertEquals(2, progress.getProgress());
            assertTrue(new File(voices, UK + "/Rachel.voice").exists());
            // Without a purchase the downloaded pack does not survive a pause and resume: the UK
            // folder is deleted.
            controller.pause().resume();
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            waitForDialog();
            assertFalse(new File(voices, UK).exists());

            IabHelper.recordPurchase(UK, UK + UserUtils.getUsername(ctx));
            // a pack whose second entry is broken: Rachel is unzipped, then the unzip fails
            served[0] = zip.toByteArray();
            // Finds the second entry's local header by its PK\3\4 signature, starting the search
            // at offset 4 to skip the first entry at offset 0.
            int second = new String(served[0], "ISO-8859-1").indexOf("PK\3\4", 4);
            // A local header is 30 bytes plus the name length (offset 26) and the extra-field
            // length (offset 28), so this overwrites the first data byte of the second entry.
            served[0][second + 30 + served[0][second + 26] + served[0][second + 28]] = (byte) 0xFF;
            agreeAndDownload();
            assertTrue(new File(voices, UK + "/Rachel.voice").exists());
            assertFalse("a failed unzip buys nothing", String.valueOf(ObjectSerializer.deserialize(ctx.getSharedPreferences("mysettings",
                    Context.MODE_PRIVATE).getString("bought_languages", null))).contains(UK));
            served[0] = zip.toByteArray();
            agreeAndDownload();
            // A successful download with a recorded purchase switches the language button to the
            // UK flag and adds UK to bought_languages.
            assertEquals(R.drawable.en_gb_flag, shadowOf(((ImageButton) book.findViewById(R.id.language_button)).getDrawable()).getCreatedFromResId());
            assertTrue(((List<?>) ObjectSerializer.deserialize(ctx.getSharedPreferences("mysettings", Context.MODE_PRIVATE)
                    .getString("bought_languages", null))).contains(UK));
            click(R.id.play_button);
            // The speech engine takes en_GB from the downloaded .voice files.
            assertEquals("en_GB", ((acattsandroid) ReflectionHelpers.getField(book, "TTS")).getLanguage());
            assertReads(600, "alpha", "bravo");
        } finally {
            uk.setDownloadURL(url);
            server.stop(0);
        }
    }

    /** Play with a language not bought: the agreement, then the download behind its progress dialog. */
    private ProgressDialog agreeAndDownload() {
        click(R.id.play_button);
        View agreement = fragment(AgreementDialog.class).getView();
        ((CheckBox) agreement.findViewById(R.id.checkBoxAgreement)).setChecked(true);
        agreement.findViewById(R.id.buttonAgreement).performClick();
        return (ProgressDialog) waitForDialog();
    }

    /**
     * Two installed packs, with only German in bought_languages and in the purchase record:
     * opening a book removes French, keeps German and leaves the bundled US English voice Heather.
     */
    @Test
    public void openingABookDeletesVoicePacksNotBought() throws IOException {
        for (String lang : new String[]{FRENCH, GERMAN}) {
            assertTrue(new File(voices, lang + "/x.voice").getParentFile().mkdirs());
            assertTrue(new File(voices, lang + "/x.voice").createNewFile());
        }
        ctx.getSharedPreferences("mysettings", Context.MODE_PRIVATE).edit()
                .putString("bought_languages", ObjectSerializer.serialize(new ArrayList<>(Arrays.asList(GERMAN)))).commit();
        IabHelper.recordPurchase(GERMAN, GERMAN + UserUtils.getUsername(ctx));
        open(own);
        assertFalse(new File(voices, FRENCH).exists());
        assertTrue(new File(voices, GERMAN + "/x.voice").exists());
        assertTrue(new File(voices, "hq-lf-USEnglish-Heather-22khz/Heather.voice").exists());
    }
}
