/*
 * Runs a PDF reading screen that reads pages aloud through a TTS engine and moves a highlight
 * frame over the words being spoken. onCreate loads the book's database record, restores speech
 * state, and sets up billing, the PDF view and the TTS engine; onResume reopens the document at
 * the saved page. ttsevents reports each spoken range, GetRectChars turns it into a pixel
 * rectangle, and MoveAndScaleFrameTextView animates the frame there. A speech-stopped event
 * schedules a 700 ms DelayTask that turns the page, and OnPageChanged then restarts speech on the
 * new page. Integer flag fields shared by these callbacks coordinate them, and purchased voice
 * languages are kept in shared preferences and reconciled with the billing inventory.
 */
package com.dravalin.vbookz_pdf.ui.book;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.acapelagroup.android.tts.acattsandroid;
import com.billing.util.IabHelper;
import com.billing.util.IabResult;
import com.billing.util.Inventory;
import com.billing.util.Purchase;
import com.dravalin.vbookz_pdf.R;
import com.dravalin.vbookz_pdf.data.AppManager;
import com.dravalin.vbookz_pdf.data.model.Language;
import com.dravalin.vbookz_pdf.service.BackgroundSoundService;
import com.dravalin.vbookz_pdf.ui.UIUtils;
import com.dravalin.vbookz_pdf.ui.agreement.AgreementDialog;
import com.dravalin.vbookz_pdf.ui.book.dialog.ColorPopupDialog;
import com.dravalin.vbookz_pdf.ui.book.dialog.SpeedPopupDialog;
import com.dravalin.vbookz_pdf.ui.book.utils.BookTimeUtils;
import com.dravalin.vbookz_pdf.ui.book.utils.ITaskLoaderListener;
import com.dravalin.vbookz_pdf.ui.book.utils.delete_utils.DeleteFragment;
import com.dravalin.vbookz_pdf.ui.bookshelf.book.Book;
import com.dravalin.vbookz_pdf.ui.search.SearchDialog;
import com.dravalin.vbookz_pdf.ui.settings.SettingsHelper;
import com.dravalin.vbookz_pdf.ui.toc.TOCActivity;
import com.dravalin.vbookz_pdf.utils.ApplicationLoader;
import com.dravalin.vbookz_pdf.utils.InternetUtils;
import com.dravalin.vbookz_pdf.utils.ObjectSerializer;
import com.dravalin.vbookz_pdf.utils.UserUtils;
import com.dravalin.vbookz_pdf.utils.VBookzDB;
import com.dravalin.vbookz_pdf.utils.lazy.ImageLoader;
import com.dravalin.vbookz_pdf.utils.page_utils.PageUtils;
import com.dravalin.vbookz_pdf.utils.tts_utils.TTSLicense;
import com.radaee.pdf.Document;
import com.radaee.pdf.Global;
import com.radaee.pdf.Page;
import com.radaee.reader.PDFReader;
import com.radaee.util.PDFThumbView;
import com.radaee.view.PDFVPage;
import com.radaee.view.PDFViewThumb;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Implements the PDF reader, TTS, dialog, loader, thumbnail, search and seek bar listener
 * interfaces, so every one of those callbacks arrives on this single object. That is why almost
 * all reading state lives in fields rather than locals.
 */
public class BookActivity extends FragmentActivity implements View.OnClickListener,
        PDFReader.PDFReaderListener,
        acattsandroid.iTTSEventsCallback,
        AgreementDialog.OnCompleteListenerBuyDialog,
        ITaskLoaderListener,
        AlertBuyFragment.AlertBuyFragmentDialogListener,
        PDFViewThumb.PDFThumbListener,
        SearchDialog.OnCompleteListener,
        SeekBar.OnSeekBarChangeListener {

    /**
     * Created in billingInit and used by buy and onActivityResult. The setup callback checks it
     * for null before querying the inventory.
     */
    private IabHelper mHelper;

    private static final String LOG_TAG = BookActivity.class.getSimpleName();
    /**
     * Request code for the table of contents screen. onActivityResult treats result code 6 for
     * this request as a jump, and resets the speech start position.
     */
    private static final int TOC_ACTIVITY = 1;
    /**
     * Request code passed to launchPurchaseFlow, so the billing helper can recognise its own
     * result in onActivityResult.
     */
    private int RC_REQUEST = 1010;

    // ANIMATION
    private int speedAnimation = 200;

    // DIALOGS
    private ProgressDialog mProgressDialog;
    private ImageButton languageButton = null;
    /**
     * Both popups are built lazily on first use and then reused. onConfigurationChanged dismisses
     * them if they are showing.
     */
    private SpeedPopupDialog speedPopupDialog = null;
    private ColorPopupDialog colorPopupDialog = null;

    /**
     * Preferences file holding the serialized list of bought language ids (BOUGHT_LANGUAGES) and
     * the last current language, which is written in onDestroy.
     */
    private static final String APP_PREFERENCES = "mysettings";
    private static final String BOUGHT_LANGUAGES = "bought_languages";
    private static final String CURRENT_LANGUAGE = "current_language";

    /**
     * Last raw touch point while the word frame is dragged. Each ACTION_MOVE shifts the frame by
     * the difference from this point, then stores the new point.
     */
    private int x_touch = 0;
    private int y_touch = 0;
    /**
     * Holds the current page for text lookup and PDF-to-pixel conversion. Its ferst_spech_char
     * field is the character offset where the current speech began, and it survives recreation
     * through the saved state.
     */
    private PageUtils page_utils = new PageUtils();
    private PDFReader pdfView = null;

    private VBookzDB vBookzDB = null;
    private Document m_doc = null;
    /**
     * The path and byte size together identify the book's database row: every getItemFromDB call
     * passes both.
     */
    private String path_file = null;
    private Long file_size = null;
    private Book book = null;
    /**
     * Page index as last handled by OnPageChanged. ttsevents may set it one ahead of
     * book.currentPage, which is the persisted position.
     */
    private int currentPage = 0;
    /**
     * Page opened by SetPage with ObjsStart, so that character counts, strings and character
     * rectangles can be queried; it is replaced on each page change.
     */
    private Page page = null;

    // TTS
    private acattsandroid TTS = null;

    /**
     * 0 means the frame follows speech, 1 means a touch on the PDF has hidden it, and 2 means the
     * user is dragging it. ttsevents moves the frame only while this is 0.
     */
    private int isVisibleFrameWord = 0;

    private FragmentManager fm = null;
    /**
     * Job for the pending DelayTask: 0 idle, 1 redraw the highlight, 2 continue reading on the
     * next page, 3 set by the buy alert and turned into 2 once page 0 is reached, 5 speech
     * finished a page.
     */
    private int taskParam = 0;
    /**
     * Set to 1 just before a deliberate TTS.stop, so that the stop event (7) is not taken as the
     * end of a page. Any other event resets it to 0.
     */
    private int TTSparam = 0;
    private Context context = null;
    private SharedPreferences mSettings = null;

    private String currentLanguage = null;
    private ArrayList<String> boughtLanguages = null;
    private Language language = null;
    private String[] voiceDirPaths = null;
    private Language pickLanguage = null;
    /**
     * Non-null while a delay is pending. NewTaskFragment starts a new task only when this is null,
     * so a second request during the wait only changes taskParam.
     */
    private DelayTask mDelayTask = null;

    /**
     * Saved and restored across recreation. When it is 1, onPostResume starts the voice download
     * after a short delay.
     */
    private int neededDownloadFragment = 0;

    private SettingsHelper settingsHelper = null;
    private PDFThumbView m_thumb = null;
    private SearchDialog searchDialog = null;
    private AgreementDialog agreementDialog = null;
    /**
     * search becomes 1 when a search hit is on a different page from the one shown. DelayTask's
     * highlight job then reveals the search frame after the page change.
     */
    private int showSearchDialog = 0;
    private int posSearchFirstChar = 0;
    private int textSearchLen = 0;
    private int search = 0;
    private SeekBar seekBarBook = null;

    // FrameLayout and RectWord
    public ImageView frameWordView = null;
    public ImageView searchFrameView = null;

    /**
     * Current on-screen rectangles of the word and search frames, in the order left, bottom,
     * right, top. Each animation starts from these, and onAnimationStart replaces them with the
     * target.
     */
    public float[] startRect = null;
    public float[] searchRect = null;

    /**
     * seekBarPage is the last seek bar position. seekBarChange is 1 while a jump requested from
     * the seek bar is pending, so OnPageChanged skips setting the progress back.
     */
    private int seekBarPage = 0;
    private int seekBarChange = 0;

    // ImageLoaded
    private ImageLoader imageLoader = null;

    // miniPage Bar thumbs
    private ImageView miniPage = null;
    private RelativeLayout miniRelativeLayout = null;
    private TextView miniPageTextView = null;

    /**
     * Speech rate. It also drives the highlight animation length: speedAnimation is 200 minus
     * speed.
     */
    private float speed = 0.00f;

    // Book Time
    private BookTimeUtils bookTimeUtils = null;
    private TextView passTimeView = null;
    private TextView remianTimeView = null;
    /**
     * Character offset of the last highlighted range, used for the elapsed and remaining time
     * estimate.
     */
    private int positionOnPage = 0;

    // button
    private Button pause_button = null;
    private Button play_button = null;
    private RelativeLayout top_bar = null;
    private RelativeLayout bot_bar = null;
    /**
     * playParam is 1 when the pause button should be shown. barParam is 1 while the top and bottom
     * bars are hidden.
     */
    private int playParam = 0;
    private int barParam = 0;

    private String password = null;
    /**
     * Set by onPause and onStop. While either is set, a speech-stopped event reads the next page
     * directly on a background thread instead of going through DelayTask.
     */
    private boolean pause = false;
    private boolean stop = false;
    /**
     * positionChar is the start of the last spoken range (or of the page's first word). isSpeaking
     * is restored as 1 when speech was running when the state was saved, which asks for speech to
     * restart from positionChar.
     */
    private int positionChar = 0;
    private int isSpeaking = 0;
    private int pageChange = 0;
    /**
     * lengthChar is the length of the last highlighted range. lengthCharRote holds the restored
     * value, which is applied once and then cleared.
     */
    private int lengthChar = 1;
    private int lengthCharRote = 0;
    /**
     * Stays 1 after onResume until the saved page is reported, so that OnPageChanged ignores other
     * page reports in the meantime. Opening on page 0 clears it at once.
     */
    private int startResume = 1;
    private int ofsetPositionChar = 0;
    private FragmentActivity activity = null;
    // new Line Char
    private String stringCurrentPage = "";
    private String stringCurrentPagetemp = "";
    /**
     * Set to 1 when a purchase fails or its payload doesn't verify. onPostResume then runs the
     * delete step once.
     */
    private int neededDeleteFragment = 0;

    /**
     * Set after speech resumes in the middle of a restored page. The next OnPageChanged recomputes
     * the first word position and clears it.
     */
    private int rotate = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Follows the sensor, so rotation recreates the activity unless the manifest handles it.
        // The saved state below carries speech progress across that recreation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        Bundle extras = getIntent().getExtras();

        // The launching intent must carry the password, path and file_size extras.
        password = extras.getString("password");
        path_file = extras.getString("path");
        file_size = extras.getLong("file_size");

        vBookzDB = new VBookzDB(this);
        // The book must be loaded before getCurrentLanguage, which reads book.language.
        book = vBookzDB.getItemFromDB(path_file, file_size);
        activity = this;

        mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        // TTS is still null at this point, so if showLanguageDialog runs here it skips stopping
        // speech.
        getCurrentLanguage();

        try {
            // The bought list must be loaded before NewDeleteFragment, which receives it.
            getBoughtLanguages();
            NewDeleteFragment();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        if (savedInstanceState != null) {

            if (savedInstanceState.containsKey("neededDownloadFragment")) {

                neededDownloadFragment = savedInstanceState.getInt("neededDownloadFragment");

            }
            if (savedInstanceState.containsKey("isSpeaking")) {

                isSpeaking = savedInstanceState.getInt("isSpeaking");

            }
            if (savedInstanceState.containsKey("positionChar")) {

                positionChar = savedInstanceState.getInt("positionChar");

            }
            if (savedInstanceState.containsKey("lengthChar")) {

                // The saved length goes to lengthCharRote rather than lengthChar, so that onResume
                // and OnPageChanged apply it once before normal first-word detection resumes.
                lengthCharRote = savedInstanceState.getInt("lengthChar");

            }

            if (savedInstanceState.containsKey("ferst_spech_char")) {

                page_utils.ferst_spech_char = savedInstanceState.getInt("ferst_spech_char");

            }
        }

        // Reading settings (speed, sleep, voice type, magnifying glass) live in a separate
        // preferences file from the bought languages.
        settingsHelper = new SettingsHelper(getSharedPreferences("SETTINGS", Context.MODE_PRIVATE));

        // In-app BILLING
        billingInit();

        // PDFLIB
        Global.Init(this);
        // Selection highlight colour for the PDF library, as an ARGB value.
        Global.selColor = 0x40ff0000;
        // The layout must be inflated before any findViewById below.
        setContentView(R.layout.layout_book);
        context = this;

        // PDF
        pdfView = (PDFReader) findViewById(R.id.pdfView);

        imageLoader = new ImageLoader(context);

        // Acapella SDK for TTS is initialized
        TTS = new acattsandroid(getApplicationContext(), this, null);
        // set Acapella SDK license
        TTSLicense.SetLicense(TTS);
        // get Acapella SDK version
        TTS.getVersion();
        // get list of voices
        String path_language = context.getExternalFilesDir("vBookzPDF Voice").getAbsolutePath();

        String[] voiceDirPaths = new String[]{path_language};
        // Voices are looked up only in the app's external files folder, where downloaded voices
        // are stored.
        String[] voices = TTS.getVoicesList(voiceDirPaths);


        // voiseInPath with isLoad true also loads the voice for the book's language and the voice
        // type setting. It returns -2 when that voice is not installed.
        if (BookActivity.this.voiseInPath(voices, true) == -2) {
            // get list of voices
            voices = TTS.getVoicesList(voiceDirPaths);
        }
        // check current language
        TTS.getLanguage();

        // A stored speed of 0 means no speed has been saved, so 100 is used.
        if (settingsHelper.getSpeed() != 0) {
            speed = settingsHelper.getSpeed();
        } else {
            speed = 100;
        }

        Button libraryButton = (Button) findViewById(R.id.library_button);
        libraryButton.setOnClickListener(this);

        m_thumb = (PDFThumbView) findViewById(R.id.thumbs);

        languageButton = (ImageButton) findViewById(R.id.language_button);
        languageButton.setOnClickListener(this);
        // language was set by getCurrentLanguage, so that call must come before this one.
        languageButton.setImageResource(language.getFlagResourceId());

        /// FrameLayout
        if (settingsHelper.getMagnifyingGlass() == 1) {
            frameWordView = (ImageView) findViewById(R.id.frameWordView);
        } else {
            frameWordView = (ImageView) findViewById(R.id.rectWordView);
        }
        frameWordView.setVisibility(View.VISIBLE);
        searchFrameView = (ImageView) findViewById(R.id.searchFrameView);

        passTimeView = (TextView) findViewById(R.id.pass_time_view);
        remianTimeView = (TextView) findViewById(R.id.remian_time_view);

        Button tocButton = (Button) findViewById(R.id.toc_button);
        tocButton.setOnClickListener(this);

        // Button
        Button shareButton = (Button) findViewById(R.id.share_button);
        shareButton.setOnClickListener(this);

        Button speedButton = (Button) findViewById(R.id.speed_button);
        speedButton.setOnClickListener(this);

        Button searchButton = (Button) findViewById(R.id.search_button);
        searchButton.setOnClickListener(this);

        /// miniPage
        miniPage = (ImageView) findViewById(R.id.miniPage);

        miniRelativeLayout = (RelativeLayout) findViewById(R.id.miniRelativeLayout);
        miniPageTextView = (TextView) findViewById(R.id.miniPageTextView);

        top_bar = (RelativeLayout) findViewById(R.id.top_bar);
        bot_bar = (RelativeLayout) findViewById(R.id.bot_bar);

        seekBarBook = (SeekBar) findViewById(R.id.bookSeekBar);
        seekBarBook.setOnSeekBarChangeListener(this);

        play_button = (Button) findViewById(R.id.play_button);
        play_button.setOnClickListener(this);

        pause_button = (Button) findViewById(R.id.pause_button);
        pause_button.setOnClickListener(this);

        // Stop the background sound service
        stopService(new Intent(this, BackgroundSoundService.class));

        // init UI
        initUI();

        // Dragging the frame picks a new reading start. Down stops speech and locks the view, move
        // shifts the frame, and up starts speech from the dropped position.
        frameWordView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {

                RelativeLayout.LayoutParams par = (RelativeLayout.LayoutParams) frameWordView.getLayoutParams();
                int new_scrX = (int) event.getRawX();
                int new_scrY = (int) event.getRawY();

                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN: {
                        // Marks the stop as deliberate so ttsevents ignores the stop event.
                        // isVisibleFrameWord = 2 stops ttsevents from moving the frame during the
                        // drag.
                        TTSparam = 1;
                        TTS.stop();
                        x_touch = (int) event.getRawX();
                        y_touch = (int) event.getRawY();
                        isVisibleFrameWord = 2;
                        pdfView.SetLock(3);
                        frameWordView.setVisibility(View.VISIBLE);
                        break;

                    }
                    case MotionEvent.ACTION_MOVE: {

                        // Each move adds the finger's delta to the top and left margins and
                        // subtracts it from the bottom and right ones. For example, a move from
                        // (100,200) to (110,195) adds 10 to left and subtracts 5 from top, so the
                        // frame shifts without changing size.
                        par.topMargin = par.topMargin + new_scrY - y_touch;
                        par.leftMargin = par.leftMargin + new_scrX - x_touch;
                        par.bottomMargin -= new_scrY - y_touch;
                        par.rightMargin -= new_scrX - x_touch;

                        frameWordView.setLayoutParams(par);
                        x_touch = new_scrX;
                        y_touch = new_scrY;

                        break;

                    }
                    case MotionEvent.ACTION_UP: {

                        int width_frameWord = par.rightMargin - par.leftMargin;
                        int height_farmeWord = par.bottomMargin - par.topMargin;

                        new_scrX = par.leftMargin + (width_frameWord) / 2;
                        new_scrY = par.topMargin + (height_farmeWord) / 2;

                        // The first branch shows the buy alert when the book is past page 0, uses
                        // the default voice without a purchase and passes isStaticBooks. The
                        // second opens the buy dialog for an unpurchased non-default language;
                        // otherwise speech starts.
                        if (currentPage > 0
                                && currentLanguage.equals(getString(R.string.default_language))
                                && !inBoughtLanguages(getString(R.string.default_language)) && isStaticBooks()) {
                            StatePlayButton(false);
                            showAlertBuyFragment();
                        } else if (!inBoughtLanguages(currentLanguage) && !currentLanguage.equals(getString(R.string.default_language))) {
                            showBuyDialog();
                        } else {
                            String path_language = context.getExternalFilesDir("vBookzPDF Voice").getAbsolutePath();
                            String[] voiceDirPaths = new String[]{path_language};
                            String[] voices = TTS.getVoicesList(voiceDirPaths);

                            if (voiseInPath(voices, true) == -2) {
                                NewDownloadFragment(language);
                            } else {

                                TTS.getLanguage();
                                TTSparam = 1;
                                TTS.stop();

                                // When the status bar is reported by topOrBotStatusBsr and has a
                                // height, half that height is taken off the touch y before the
                                // text lookup.
                                if (UIUtils.topOrBotStatusBsr(activity) > 0) {

                                    if (UIUtils.getStatusBarHeight(context) == 0) {
                                        TTS.speak(UpdateStringSpech(page_utils.GetStringFromPageIndex((int) event.getRawX(), (int) event.getRawY())));
                                    } else {
                                        TTS.speak(UpdateStringSpech(page_utils.GetStringFromPageIndex((int) event.getRawX(), (int) event.getRawY() - UIUtils.getStatusBarHeight(context) / 2)));
                                    }
                                } else {
                                    TTS.speak(UpdateStringSpech(page_utils.GetStringFromPageIndex((int) event.getRawX(), (int) event.getRawY())));
                                }
                                // Records where this speech started, taken from the offset
                                // GetStringFromPageIndex left in ferst_spech_char.
                                ofsetPositionChar = page_utils.ferst_spech_char;
                                StatePlayButton(true);
                                stateBarBook();
                                // Speed 100 gives a 100 ms highlight animation and speed 150 gives
                                // 50 ms. Anything above 200 gives a negative value, which
                                // MoveAndScaleFrameTextView clamps to 0.
                                speedAnimation = 200 - (int) speed;
                                TTS.setSpeechRate(speed);
                                isVisibleFrameWord = 0;
                            }
                        }
                        // The lock is released on every release of the drag, including when a buy
                        // dialog was shown instead of speaking.
                        pdfView.SetLock(0);
                        break;
                    }

                }
                return true;
            }
        });

    }

    /**
     * Uses the book's stored language. If none is stored, it falls back to the default language
     * and asks the user, whose choice arrives later through the dialog listener.
     */
    private void getCurrentLanguage() {

        if (book.language == null || book.language.length() == 0 || book.language.equals("")) {

            currentLanguage = getString(R.string.default_language);
            showLanguageDialog();

        } else {

            currentLanguage = book.language;

        }

        // Builds a probe Language that carries only currentLanguage and finds the real entry with
        // indexOf, so this depends on Language.equals matching that field. A miss gives index -1
        // and get throws.
        Language tempLanguage = new Language("", "", "", currentLanguage, "", "", 0, 0, "", "");
        this.language = AppManager.getLanguages()
                .get(AppManager.getLanguages().indexOf(tempLanguage));
        pickLanguage = this.language;

    }

    /**
     * Deserializes the stored list. The default value is a serialized empty list, so a first run
     * yields an empty list; on IOException the list created above stays.
     */
    private void getBoughtLanguages() throws ClassNotFoundException {

        if (boughtLanguages == null) {
            boughtLanguages = new ArrayList<String>();
        }

        try {

            boughtLanguages = (ArrayList<String>) ObjectSerializer.deserialize(
                    mSettings.getString(BOUGHT_LANGUAGES, ObjectSerializer.serialize(new ArrayList<String>())));

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Appends the id and writes the whole list back synchronously with commit. Duplicates aren't
     * filtered here; the inventory listener checks inBoughtLanguages first.
     */
    private void setBoughtLanguages(String currentLanguage) {

        if (boughtLanguages == null) {
            boughtLanguages = new ArrayList<String>();
        }

        boughtLanguages.add(currentLanguage);

        SharedPreferences.Editor editor = mSettings.edit();

        try {
            editor.putString(BOUGHT_LANGUAGES,
                    ObjectSerializer.serialize(boughtLanguages));
        } catch (IOException e) {
            e.printStackTrace();
        }

        editor.commit();
    }

    private void removeBoughtLanguages(String currentLanguage) {

        if (boughtLanguages == null) {
            boughtLanguages = new ArrayList<String>();
        }

        // ArrayList.remove(Object) removes only the first matching entry.
        boughtLanguages.remove(currentLanguage);

        SharedPreferences.Editor editor = mSettings.edit();

        try {
            editor.putString(BOUGHT_LANGUAGES,
                    ObjectSerializer.serialize(boughtLanguages));
        } catch (IOException e) {
            e.printStackTrace();
        }

        editor.commit();
    }

    /**
     * Always records the play state in playParam, but swaps the play and pause buttons only while
     * the bars are shown. When the bars are hidden both buttons stay gone, and AnimationShoweView
     * later reveals the one playParam names.
     */
    private void StatePlayButton(boolean param) {

        if (param == true) {

            playParam = 1;
            if (barParam == 1) {
            } else {

                play_button.setVisibility(View.GONE);
                pause_button.setVisibility(View.VISIBLE);

            }

        } else {
            playParam = 0;
            if (barParam == 1) {
            } else {
                play_button.setVisibility(View.VISIBLE);
                pause_button.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Linear scan of the bought list by equals. A null list counts as no purchases.
     */
    private boolean inBoughtLanguages(String currentLanguage) {
        if (boughtLanguages != null) {
            for (int i = 0; i < boughtLanguages.size(); i++) {
                if (boughtLanguages.get(i).equals(currentLanguage)) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Seeds both frame rectangles with a 4 by 3 pixel box (width 5-1, height 6-3). This way the
     * first MoveAndScaleFrameTextView call divides by non-zero sizes when computing its scale.
     */
    private void initUI() {
        searchRect = new float[4];
        searchRect[0] = 1; // left.
        searchRect[1] = 6; // bottom.
        searchRect[2] = 5; // right.
        searchRect[3] = 3; // top.

        startRect = new float[4];
        startRect[0] = 1; // left.
        startRect[1] = 6; // bottom.
        startRect[2] = 5; // right.
        startRect[3] = 3; // top.
    }

    /**
     * A voice type setting of 1 selects the language's male voice pack; any other value selects
     * the female pack.
     */
    private String getVoiseType(Language language) {
        String voise;
        if (settingsHelper.getVoiceTipe() == 1) {
            voise = language.getMaleLanguagePack();
        } else {
            voise = language.getFemaleLanguagePack();
        }
        return voise;
    }

    @Override
    protected void onDestroy() {
        // The stop is flagged as deliberate before the book is persisted. The thumbnails and the
        // reader view are closed before the document they use, and temporary files are removed
        // last.
        TTSparam = 1;
        TTS.stop();
        StatePlayButton(false);
        vBookzDB.updateItemDb(book);

        if (m_thumb != null) {
            m_thumb.thumbClose();
            m_thumb = null;
        }

        if (pdfView != null) {
            pdfView.PDFClose();
        }

        if (m_doc != null) {
            m_doc.Close();
        }

        Global.RemoveTmp();

        SharedPreferences.Editor editor = mSettings.edit();

        editor.putString(CURRENT_LANGUAGE, currentLanguage);

        // SharedPreferences.Editor.apply exists only above API level 8, so older devices fall back
        // to commit.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            editor.apply();
        } else {
            editor.commit();
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        pause = true;
        // The bars are shown again in onResume, so the hidden-bars flag is reset here to match.
        barParam = 0;
        settingsHelper.setSpeed((int) speed);
        vBookzDB.updateItemDb(book);
        super.onPause();
    }

    @Override
    protected void onStop() {

        stop = true;

        super.onStop();
    }

    @Override
    protected void onResume() {

        // top bar visible
        top_bar.setVisibility(View.VISIBLE);
        // bot bar visible
        bot_bar.setVisibility(View.VISIBLE);
        // seekBar visible
        seekBarBook.setVisibility(View.VISIBLE);

        if (TTS.isSpeaking()) {
            StatePlayButton(true);
        } else {
            StatePlayButton(false);
        }

        if (settingsHelper.getSleep() == 1) {
            pdfView.setKeepScreenOn(true);
        } else {
            pdfView.setKeepScreenOn(false);
        }

        // Reloads the record, since the table of contents screen or other screens may have changed
        // its page or language.
        book = vBookzDB.getItemFromDB(path_file, file_size);

        if (book.language != null && book.language.length() > 0) {
            Language tempLanguage = new Language("", "", "", book.language, "", "", 0, 0, "", "");
            Language language = AppManager.getLanguages()
                    .get(AppManager.getLanguages().indexOf(tempLanguage));
            languageButton.setImageResource(language.getFlagResourceId());
            pickLanguage = language;
            this.language = language;
            currentLanguage = language.getProductId();
        }
        // The document is reopened on every resume and any previous one is closed first, so the
        // reader, thumbnails and page text all refer to the new instance.
        if (m_doc != null) {
            m_doc.Close();
        }
        m_doc = new Document();
        m_doc.Open(path_file, password);
        pdfView.PDFOpen(m_doc, false, this);
        pdfView.PDFSetView(3);
        // The seek bar runs over page indexes: a 120-page book gives max 119, and progress equals
        // the page index.
        seekBarBook.setMax(m_doc.GetPageCount() - 1);
        seekBarBook.setProgress(book.currentPage);

        pdfView.PDFGotoPage(book.currentPage);

        // For a new book with no cached sizes, the text sizes are measured from the document and
        // cached in sizeBook. Otherwise the cache feeds the time estimate.
        if (book.newBook == 0 && book.sizeBook.length() == 0) {
            bookTimeUtils = new BookTimeUtils(m_doc);
            book.sizeBook = bookTimeUtils.GetSizeTextOnPage();
        } else {
            bookTimeUtils = new BookTimeUtils(book.sizeBook);
        }

        bookTimeUtils.SetTime(book.currentPage, 0, speed, passTimeView, remianTimeView);

        SetPage();
        m_thumb.thumbOpen(m_doc, this);
        m_thumb.thumbGotoPage(book.currentPage);

        // After a recreation the saved highlight length is restored; otherwise the page's first
        // word sets positionChar and lengthChar.
        if (lengthCharRote != 0) {
            lengthChar = lengthCharRote;
        } else {
            getFerstWordPosition();
        }

        if (book.currentPage == 0) {
            startResume = 0;
        }

        // Opening fresh on page 0 (not coming back from pause or stop) schedules a highlight
        // redraw after the delay.
        if ((!pause && !stop) && (book.currentPage == 0)) {
            lengthCharRote = 0;
            NewTaskFragment(1);
        }
        if ((pause || stop) && book.currentPage == 0) {
            pause = false;
            stop = false;
        }
        // Restarts interrupted speech at once on page 0. Other pages restart it in OnPageChanged
        // when the saved page is reported.
        if (isSpeaking == 1 && book.currentPage == 0) {

            isSpeaking = 0;

            // Skips the restart if the saved page lies past the document's last page.
            if (!(m_doc.GetPageCount() - 1 < book.currentPage)) {
                Page p = m_doc.GetPage(book.currentPage);
                p.ObjsStart();
                vBookzDB.updateItemDb(book);
                page_utils.ferst_spech_char = positionChar;
                TTS.speak(UpdateStringSpech(p.ObjsGetString(positionChar, p.ObjsGetCharCount() - 1)));
                ofsetPositionChar = positionChar - 1;
                StatePlayButton(true);
                speedAnimation = 200 - (int) speed;
                TTS.setSpeechRate(speed);
                p.Close();
            }

        }
        super.onResume();
    }

    @Override
    protected void onPostResume() {
        // Each flag is cleared before posting, so each step runs once. The step itself is posted
        // with a 50 ms delay rather than run inside onPostResume.
        if (neededDeleteFragment == 1) {
            neededDeleteFragment = 0;
            // Initialize a Handler
            Handler handler = new Handler();
            // Run the fragment after a short delay
            handler.postDelayed(new Runnable() {
                public void run() {
                    NewDeleteFragment();
                }
            }, 50);
        }
        if (neededDownloadFragment == 1) {
            neededDownloadFragment = 0;
            // Initialize a Handler
            Handler handler = new Handler();
            // Run the fragment after a short delay
            handler.postDelayed(new Runnable() {
                public void run() {
                    NewDownloadFragment(pickLanguage);
                }
            }, 50);
        }
        super.onPostResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // isSpeaking is written only while speech is running. Without the key, the restore leaves
        // the field at 0.
        if (TTS.isSpeaking()) {
            savedInstanceState.putInt("isSpeaking", 1);
        }

        savedInstanceState.putInt("ferst_spech_char", page_utils.ferst_spech_char);
        savedInstanceState.putInt("positionChar", positionChar);
        savedInstanceState.putInt("lengthChar", lengthChar);
        savedInstanceState.putInt("neededDownloadFragment", neededDownloadFragment);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any open speed or colour popup is dismissed on a configuration change; it can be opened
        // again from its button.
        if (speedPopupDialog != null && speedPopupDialog.isShowing()) {
            speedPopupDialog.dismiss();
        }
        if (colorPopupDialog != null && colorPopupDialog.isShowing()) {
            colorPopupDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.library_button:
                finish();
                break;
            case R.id.language_button:
                showLanguageDialog();
                break;
            case R.id.toc_button:
                showTOC();
                break;
            case R.id.share_button:
                showShareDialog();
                break;
            case R.id.speed_button:
                showSpeedDialog(v);
                break;
            case R.id.search_button:
                showSearchDialog();
                break;
            case R.id.play_button:
                playText();
                break;
            // Pausing stops speech and clears any pending job without setting TTSparam.
            case R.id.pause_button:
                TTS.stop();
                taskParam = 0;
                StatePlayButton(false);
                break;
        }
    }

    /**
     * Toggles the bars: hidden (barParam 1) shows them, shown hides them.
     */
    private void stateBarBook() {
        if (barParam == 1) {
            AnimationShoweView();
        } else {
            AnimationHideView();
        }
    }

    private void showTOC() {

        // Speech is stopped before leaving for the table of contents. The same password, path and
        // size extras identify the book there, and the result comes back in onActivityResult.
        if (TTS != null) {
            TTS.stop();
            taskParam = 0;
            StatePlayButton(false);
        }
        Intent intent = new Intent(this, TOCActivity.class);
        intent.putExtra("password", password);
        intent.putExtra("path", path_file);
        intent.putExtra("file_size", file_size);
        startActivityForResult(intent, TOC_ACTIVITY);
    }

    private void showLanguageDialog() {

        if (TTS != null) {
            TTS.stop();
            taskParam = 0;
            StatePlayButton(false);
        }
        // Picking a language only updates the book, the current language and the flag. The voice
        // itself is loaded later by voiseInPath when reading starts.
        AppManager.showLanguageDialog(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Language language = AppManager.getLanguages()
                        .get(which);
                pickLanguage = language;
                book.language = pickLanguage.getProductId();
                BookActivity.this.language = pickLanguage;
                currentLanguage = pickLanguage.getProductId();
                languageButton.setImageResource(pickLanguage.getFlagResourceId());
            }
        });
    }

    private void showShareDialog() {
        if (TTS != null) {
            TTS.stop();
        }
        taskParam = 0;
        StatePlayButton(false);

        // Shares the PDF file itself. When the document's first outline entry has a title, it is
        // used as the subject.
        Uri uri = Uri.fromFile(new File(path_file));

        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        if (m_doc.GetOutlines() != null && m_doc.GetOutlines().GetTitle() != null) {
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, m_doc.GetOutlines().GetTitle());
        }
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
        emailIntent.setType("application/pdf");
        emailIntent.putExtra(Intent.EXTRA_STREAM, uri);

        startActivity(Intent.createChooser(emailIntent, "Share Book"));
    }

    private void showSpeedDialog(View sender) {
        if (speedPopupDialog == null) {
            speedPopupDialog = new SpeedPopupDialog(this, speed, TTS);
        }

        // The listener is set on each show. On dismiss it copies the chosen speed, recomputes the
        // animation length and refreshes the time estimate at the current position.
        speedPopupDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                speed = speedPopupDialog.speed;
                speedAnimation = 200 - (int) speed;
                bookTimeUtils.SetTime(currentPage, positionOnPage, speed, passTimeView, remianTimeView);
            }
        });

        speedPopupDialog.show(sender);
    }

    private void showBuyDialog() {
        // Confirming the agreement calls onCompleteBuyDialog, which downloads the voice.
        // onLoadFinished then starts the purchase.
        agreementDialog = new AgreementDialog(this, pickLanguage.getFlagResourceId(), pickLanguage.getNameResourceId());
        agreementDialog.show(getSupportFragmentManager(), AgreementDialog.class.getSimpleName());
    }

    private void showSearchDialog() {

        if (TTS != null) {
            TTS.stop();
            taskParam = 0;
            StatePlayButton(false);
        }
        // The dialog searches the already open document and cannot be cancelled by touching
        // outside. A hit comes back through onComplete.
        searchDialog = new SearchDialog(this);
        searchDialog.m_doc = m_doc;
        searchDialog.path_file = path_file;
        searchDialog.password = password;
        searchDialog.setCancelable(false);
        searchDialog.show(getSupportFragmentManager(), SearchDialog.class.getSimpleName());

    }


    private void showColorDialog(View sender) {
        if (colorPopupDialog == null) {
            colorPopupDialog = new ColorPopupDialog(this);
        }
        colorPopupDialog.show(sender);
    }

    /**
     * Places the frame at currentRect using margins, then animates it to rect with a combined
     * scale and translate, and on end sets margins for rect. Margins are left, top, screen width
     * minus right, and screen height minus bottom minus status bar.
     */
    public void MoveAndScaleFrameTextView(final float rect[], final ImageView frame, final float currentRect[]) {

        final DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        final int statusbar_H = UIUtils.getStatusBarHeightInTablet(this, activity);
        frame.clearAnimation();
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        lp.setMargins((int) currentRect[0], (int) currentRect[3], dm.widthPixels - (int) currentRect[2], dm.heightPixels - (int) currentRect[1] - statusbar_H);

        frame.setLayoutParams(lp);


        // The arrays are ordered left, bottom, right, top, so a height is index 1 minus index 3.
        // For current (100,140,200,120) and target (300,230,340,220): width 100 becomes 40 (scale
        // 0.4) and height 20 becomes 10 (scale 0.5).
        int width_text = (int) (rect[2] - rect[0]);
        int height_text = (int) (rect[1] - rect[3]);
        int position_x = (int) (rect[0] + width_text / 2);
        int position_y = (int) (rect[3] + height_text / 2);

        int[] originalPos = new int[2];

        int originalWidth = (int) (currentRect[2] - currentRect[0]);
        int originalHeight = (int) (currentRect[1] - currentRect[3]);
        originalPos[0] = (int) (currentRect[0] + originalWidth / 2);
        originalPos[1] = (int) (currentRect[3] + originalHeight / 2);


        float scaleHeight = (float) height_text / originalHeight;
        float scaleWidth = (float) width_text / originalWidth;

        int xDest = position_x;
        int yDest = position_y;
        AnimationSet animationSet = new AnimationSet(true);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1, scaleWidth, 1, scaleHeight, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // The translation is the centre difference divided by the scale factors. With the numbers
        // above, the centres move from (150,130) to (320,225), so the translation is (170/0.4,
        // 95/0.5) = (425, 190).
        TranslateAnimation translateAnimation = new TranslateAnimation(0, (xDest - originalPos[0]) / scaleWidth, 0, (yDest - originalPos[1]) / scaleHeight);
        // fillAfter holds the final transform until onAnimationEnd replaces it with real margins,
        // so the frame does not jump back for a frame.
        animationSet.setFillAfter(true);
        animationSet.setDuration(Math.max(0, speedAnimation));
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(scaleAnimation);

        animationSet.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                if (frame.equals(frameWordView)) {
                    // The target becomes the new current rectangle as soon as the animation
                    // starts, so an overlapping call starts from where this one ends.
                    startRect = rect;
                } else {
                    searchRect = rect;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                frame.clearAnimation();
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);

                lp.setMargins((int) rect[0], (int) rect[3], dm.widthPixels - (int) rect[2], dm.heightPixels - (int) rect[1] - statusbar_H);
                frame.setLayoutParams(lp);

            }
        });
        frame.startAnimation(animationSet);
    }

    public void showAlertBuyFragment() {
        // The alert's buttons call back onDialogGoItClick, onDialogBuyVoiceClick and
        // onDialogCancelClick.
        DialogFragment dialog = new AlertBuyFragment();

        dialog.show(getSupportFragmentManager(), "AlertBuyFragment");
    }

    /**
     * Returns 0 when the voice pack for the current language and voice type is in the list, and -2
     * otherwise. With isLoad it loads the voice on each match.
     */
    private int voiseInPath(String[] voices, boolean isLoad) {
        int isPath = -2;
        for (int i = 0; i < voices.length; i++) {
            if (voices[i].equals(getVoiseType(language))) {
                isPath = 0;
                if (isLoad) {
                    // set current language
                    TTS.load(getVoiseType(language));
                }
            }
        }
        return isPath;
    }

    private void playText() {
        if (currentPage > 0
                && currentLanguage.equals(getString(R.string.default_language))
                && !inBoughtLanguages(getString(R.string.default_language)) && isStaticBooks()) {
            StatePlayButton(false);
            showAlertBuyFragment();
        } else if (!inBoughtLanguages(currentLanguage) && !currentLanguage.equals(getString(R.string.default_language))) {
            showBuyDialog();
        } else {
            // Speech starts at the frame's position in the window. Unlike the drag path, the full
            // status bar height is subtracted from y when present.
            String path_language = context.getExternalFilesDir("vBookzPDF Voice").getAbsolutePath();
            String[] voiceDirPaths = new String[]{path_language};
            String[] voices = TTS.getVoicesList(voiceDirPaths);

            if (voiseInPath(voices, true) == -2) {
                NewDownloadFragment(language);
            } else {

                TTS.getLanguage();
                TTSparam = 1;
                TTS.stop();
                int[] location = new int[2];
                frameWordView.getLocationInWindow(location);
                if (UIUtils.topOrBotStatusBsr(activity) > 0) {
                    if (UIUtils.getStatusBarHeight(context) == 0) {
                        TTS.speak(UpdateStringSpech(page_utils.GetStringFromPageIndex(location[0], location[1])));
                    } else {
                        TTS.speak(UpdateStringSpech(page_utils.GetStringFromPageIndex(location[0], location[1] - UIUtils.getStatusBarHeight(context))));
                    }
                } else {
                    TTS.speak(UpdateStringSpech(page_utils.GetStringFromPageIndex(location[0], location[1])));
                }
                ofsetPositionChar = page_utils.ferst_spech_char;
                StatePlayButton(true);
                stateBarBook();
                speedAnimation = 200 - (int) speed;
                TTS.setSpeechRate(speed);
            }
        }
    }

    private void enableTextMode(boolean enable) {

    }

    /**
     * Refreshes only the thumbnail of the modified page.
     */
    @Override
    public void OnPageModified(int pageno) {
        m_thumb.thumbUpdatePage(pageno);
    }

    private void SetPage() {
        // book.currentPage must already be updated. ObjsStart prepares the page's text objects
        // before page_utils queries characters on it.
        page = m_doc.GetPage(book.currentPage);
        page.ObjsStart();
        // get page range
        page_utils.SetPage(page, book.currentPage, pdfView.m_view);
    }

    /**
     * Always records the job, but starts a task only if none is pending. If a redraw (1) is
     * pending and 5 is requested, the running task acts on 5 when its 700 ms wait ends.
     */
    private void NewTaskFragment(int task) {
        taskParam = task;

        if (mDelayTask == null) {

            mDelayTask = new DelayTask();
            // do the TTS tasks.
            mDelayTask.execute();
        }
    }

    private void NewDownloadFragment(Language language) {

        // Without a network the user sees a toast and nothing is started. Otherwise the result
        // arrives in onLoadFinished or onCancelLoad.
        if (!InternetUtils.isNetworkConnected(context)) {
            Toast toast = Toast.makeText(getApplicationContext(),
                    "No internet connection!", Toast.LENGTH_LONG);
            toast.show();
        } else {
            DownloadFragment.execute(this, this, language);
        }
    }

    private void NewDeleteFragment() {

        // Passes the bought list, which must already be loaded by getBoughtLanguages.
        DeleteFragment.execute(this, this, boughtLanguages);

    }

    /**
     * Finds the page's first word to use as the default highlight. A page with no characters
     * leaves positionChar and lengthChar unchanged.
     */
    private void getFerstWordPosition() {
        if (page.ObjsGetCharCount() > 0) {
            int count = page.ObjsGetCharCount();
            if (page.ObjsGetCharCount() > 1) {
                count = page.ObjsGetCharCount() - 1;
            }
            // Reads up to the last character index, and splits on spaces to get the first token.
            String from_to = page.ObjsGetString(0, count);
            String[] strs = from_to.split(" ");
            if (strs.length != 0) {

                // Cleans line-break markers from the token and takes its first word. For
                // "Chapter\r\nOne", the cleaned text is "Chapter One", the word is "Chapter",
                // lengthChar becomes 6 and positionChar becomes 0.
                String temp = strs[0];
                temp = temp.replace("\r\n!\r\n", "");
                temp = temp.replace("!\r\n", "");
                temp = temp.replace(" ", "");
                temp = temp.replace("!\n", "");
                temp = temp.replace("\r\n", " ");

                String[] words = temp.split(" ");

                int langth = words[0].length() - 1;

                positionChar = strs[0].indexOf(words[0]);
                page_utils.ferst_spech_char = 0;
                ofsetPositionChar = 0;
                lengthChar = langth;

            }

        }
    }

    /**
     * Returns false only for two specific documents in the app's documents folder, matched by both
     * file name and exact byte size. The buy gates need true here, so those two can be read past
     * page 0 with the default voice.
     */
    public boolean isStaticBooks() {
        if ((path_file.equals(ApplicationLoader.getvBookzDocumentsFolderName(this) + "/Behind Google.pdf") && file_size == 407972)
                || (path_file.equals(ApplicationLoader.getvBookzDocumentsFolderName(this) + "/The Declaration of Independence.pdf") && file_size == 1274247)) {
            return false;
        } else {

            return true;
        }
    }

    @Override
    public void OnPageChanged(int pageno) {
        // After speech resumed mid-page, the next page report recomputes the default first word.
        if (rotate == 1) {
            page_utils.ferst_spech_char = 0;
            getFerstWordPosition();
            rotate = 0;
        }
        // After a page finished speaking (job 5), a report for the current page schedules job 2,
        // which continues on the next page.
        if (taskParam == 5) {
            if (pageno == currentPage) {
                NewTaskFragment(2);
            }
        } else {
            // While startResume is 1, only a report for the saved page is handled; the first such
            // report clears the guard.
            if (startResume == 0 || pageno == book.currentPage) {
                startResume = 0;
                m_thumb.thumbGotoPage(pageno);
                pageChange = 1;
                // Returning from pause or stop, reaching the saved page only clears the flags;
                // nothing else is done.
                if (pause || stop) {
                    if (pageno == book.currentPage) {
                        pause = false;
                        stop = false;
                    }
                } else {
                    // Restarting restored speech on the saved page begins at positionChar plus
                    // ferst_spech_char. For example, 40 and 100 start speech at character 140,
                    // which then becomes the new ferst_spech_char.
                    if (isSpeaking == 1) {
                        if (pageno == book.currentPage) {
                            isSpeaking = 0;
                            // text to speed
                            if ((pageno > 0
                                    && currentLanguage.equals(getString(R.string.default_language))
                                    && !inBoughtLanguages(getString(R.string.default_language)) && isStaticBooks()) || (m_doc.GetPageCount() - 1 < book.currentPage)) {
                            } else {
                                Page p = m_doc.GetPage(book.currentPage);
                                p.ObjsStart();
                                vBookzDB.updateItemDb(book);
                                TTS.speak(UpdateStringSpech(p.ObjsGetString(positionChar + page_utils.ferst_spech_char, p.ObjsGetCharCount() - 1)));
                                page_utils.ferst_spech_char = positionChar + page_utils.ferst_spech_char;
                                rotate = 1;
                                StatePlayButton(true);
                                TTS.setSpeechRate(speed);
                                p.Close();
                            }
                        }
                    } else {
                        // Any speech still running on a normal page change is stopped
                        // deliberately, and the default word position is reset.
                        if (TTS.isSpeaking() && isSpeaking == 0) {
                            TTSparam = 1;
                            TTS.stop();
                            StatePlayButton(false);
                            page_utils.ferst_spech_char = 0;
                            getFerstWordPosition();
                        }
                        searchFrameView.setVisibility(View.GONE);
                        // For a jump started from the seek bar, the progress is left alone. When
                        // the target page is reported, PDFGotoPage is issued once more and the
                        // pending flag is cleared.
                        if (seekBarChange == 1) {
                            if (seekBarPage == pageno) {
                                seekBarChange = 0;
                                pdfView.PDFGotoPage(pageno);
                            }
                        } else {
                            seekBarBook.setProgress(pageno);
                        }

                        // The page is persisted and reloaded into page_utils before the highlight
                        // and time estimate are recomputed for it.
                        currentPage = pageno;
                        book.currentPage = pageno;

                        vBookzDB.updateItemDb(book);
                        SetPage();

                        if (lengthCharRote != 0) {
                            lengthChar = lengthCharRote;
                            lengthCharRote = 0;
                        } else {
                            page_utils.ferst_spech_char = 0;
                            getFerstWordPosition();
                        }
                        positionOnPage = 0;
                        bookTimeUtils.SetTime(currentPage, positionOnPage, speed, passTimeView, remianTimeView);
                        // Idle means redraw the highlight after the delay. Job 3 on page 0 becomes
                        // 2, and job 2 reads the whole new page from character 0 unless the buy
                        // gate blocks it.
                        if (taskParam == 0) {
                            NewTaskFragment(1);
                        } else {
                            if (taskParam == 3 && pageno == 0) {
                                taskParam = 2;
                            }
                            if (taskParam == 2) {
                                if (currentPage > 0
                                        && currentLanguage.equals(getString(R.string.default_language))
                                        && !inBoughtLanguages(getString(R.string.default_language)) && isStaticBooks()) {
                                    taskParam = 0;
                                    StatePlayButton(false);
                                    stateBarBook();
                                    showAlertBuyFragment();

                                } else {
                                    taskParam = 0;
                                    page_utils.ferst_spech_char = 0;
                                    // Speaks the page prepared by SetPage above, from its first
                                    // character to its last.
                                    TTS.speak(UpdateStringSpech(page.ObjsGetString(0, page.ObjsGetCharCount() - 1)));
                                    StatePlayButton(true);
                                    TTS.setSpeechRate(speed);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void OnAnnotClicked(PDFVPage vpage, Page.Annotation annot) {

    }

    @Override
    public void OnSelectEnd(String text) {

    }

    @Override
    public void OnOpenURI(String uri) {

    }

    @Override
    public void OnOpenMovie(String path) {

    }

    @Override
    public void OnOpenSound(int[] paras, String path) {

    }

    @Override
    public void OnOpenAttachment(String path) {

    }

    @Override
    public void OnTouchPSD(android.view.MotionEvent event) {

        // A touch on the page hides the word frame unless the frame itself is being dragged.
        // Releasing shows it again and, if nothing is being spoken, schedules a redraw.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                if (isVisibleFrameWord != 2) {
                    isVisibleFrameWord = 1;
                    frameWordView.setVisibility(View.GONE);
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                isVisibleFrameWord = 0;
                frameWordView.setVisibility(View.VISIBLE);
                if (!TTS.isSpeaking()) {
                    NewTaskFragment(1);
                }
                break;
            }
        }

    }

    @Override
    public void OnOpen3D(String path) {

    }

    /**
     * Takes the first and the end character rectangles, converts them to pixels, and combines the
     * left and bottom of the first with the right and top of the end. It then updates the time
     * estimate and animates the frame to the result.
     */
    private void GetRectChars(long startChar, long charCount, ImageView frame, float currentRect[]) {
        float rect[] = new float[4];

        float[] rectStart = new float[4];
        float[] rectEnd = new float[4];
        page_utils.GetCharRect((int) startChar, rectStart);
        page_utils.GetCharRect((int) (startChar + charCount), rectEnd);
        float[] temp = page_utils.ConvertPDFToPixel(rectStart[0], rectStart[1]);
        rect[0] = temp[0];
        rect[1] = temp[1];
        temp = page_utils.ConvertPDFToPixel(rectEnd[2], rectEnd[3]);
        rect[2] = temp[0];
        rect[3] = temp[1];
        positionOnPage = (int) startChar;
        bookTimeUtils.SetTime(book.currentPage, (int) startChar, speed, passTimeView, remianTimeView);
        MoveAndScaleFrameTextView(rect, frame, currentRect);
    }

    private void NextPage() {
        // Asks the reader for the page after the persisted one; OnPageChanged handles the change
        // that follows.
        if (!(m_doc.GetPageCount() == book.currentPage)) {
            pdfView.PDFGotoPage(book.currentPage + 1);
        }
    }

    /**
     * A null string becomes a single space. Each replacement is the same length as what it
     * replaces, so the engine's offsets index stringCurrentPage and the raw text equally.
     */
    private String UpdateStringSpech(String stringPage) {

        String result;

        if (stringPage == null) {
            result = " ";
        } else {
            stringCurrentPagetemp = stringPage;

            result = stringPage;

            // The longest pattern is replaced first, so "!\r\n" inside "\r\n!\r\n" isn't consumed
            // before the five-character form is matched.
            result = result.replace("\r\n!\r\n", "    !");
            result = result.replace("!\r\n", "   ");
            result = result.replace("!\n", "  ");
            result = result.replace("\r\n", "  ");

            stringCurrentPage = result;

        }

        return result;
    }

    @Override
    public void ttsevents(long event, long textStart, long textLength, long arg3, long arg4) {

        // event 2: a new text range is being spoken
        if (event == 2L) {

            // Only while the frame isn't hidden or dragged: the frame is moved to the last word of
            // the spoken range. For a range "the cat" at 10 with length 7, the last space is at 3,
            // so pos is 4 and the highlight starts at character 14.
            if (isVisibleFrameWord == 0) {

                int pos = 0;

                String temp = stringCurrentPage.substring((int) textStart, (int) (textStart + textLength));
                String oustemp = stringCurrentPagetemp.substring((int) textStart, (int) (textStart + textLength));

                if ((oustemp.lastIndexOf(" ")) > -1) {

                }

                if (temp.lastIndexOf(" ") > -1) {
                    pos = temp.lastIndexOf(" ") + 1;
                }
                if (textLength > 1) {
                    final int firstIndex = pos;
                    final long firstStart = textStart;
                    final long firstLength = textLength;
                    // The frame update is posted to the UI thread because it touches views.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            GetRectChars(firstStart + firstIndex, firstLength, frameWordView, startRect);
                        }
                    });
                }
                // The range is stored so speech can resume from it after a recreation.
                positionChar = (int) textStart;
                lengthChar = (int) textLength;
            }
        }
        // event 7: speech stopped
        if (event == 7L && TTSparam != 1) {

            // An unflagged stop means the page was read to its end. Normally job 5 is scheduled;
            // while paused or stopped, the next page is read directly on a background thread
            // unless the saved page is the last one.
            if (!stop && !pause) {
                NewTaskFragment(5);
            } else {

                if (vBookzDB.getItemFromDB(path_file, file_size).currentPage == m_doc.GetPageCount() - 1) {
                } else {
                    currentPage = vBookzDB.getItemFromDB(path_file, file_size).currentPage + 1;
                    new Thread(new Runnable() {
                        public void run() {

                            // The background reader applies the same buy gate and bounds check
                            // before it speaks the whole next page from character 0 and persists
                            // it.
                            if (!(currentPage > 0
                                    && currentLanguage.equals(getString(R.string.default_language))
                                    && !inBoughtLanguages(getString(R.string.default_language)) && isStaticBooks()) && !(m_doc.GetPageCount() - 1 < currentPage)) {
                                Page p = m_doc.GetPage(currentPage);
                                p.ObjsStart();
                                book.currentPage = currentPage;
                                vBookzDB.updateItemDb(book);
                                page_utils.ferst_spech_char = 0;
                                TTS.speak(UpdateStringSpech(p.ObjsGetString(0, p.ObjsGetCharCount() - 1)));
                                p.Close();
                            }

                        }
                    }).start();
                }

            }

        } else {
            // Any event other than an unflagged stop clears the deliberate-stop flag, so the flag
            // covers only the stop that follows it.
            TTSparam = 0;
        }
    }

    private void billingInit() {

        mHelper = new IabHelper(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
        mHelper.enableDebugLogging(false);

        // Setup runs asynchronously. Only a successful setup queries the inventory, whose result
        // reconciles the bought list.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                } else {
                    // Have we been disposed of in the meantime? If so, quit.
                    if (mHelper == null) return;

                    // IAB is fully set up. Now, let's get an inventory of stuff we own.
                    mHelper.queryInventoryAsync(mGotInventoryListener);
                }
            }
        });
    }

    private void buy() {
        // The developer payload is the product id followed directly by the user name, which
        // verifyDeveloperPayload later compares.
        mHelper.launchPurchaseFlow(this, pickLanguage.getProductId(), RC_REQUEST,
                mPurchaseFinishedListener, pickLanguage.getProductId() + UserUtils.getUsername(this));
    }

    IabHelper.QueryInventoryFinishedListener mGotInventoryListener
            = new IabHelper.QueryInventoryFinishedListener() {
        private static final String TAG = "QueryInventoryFinishedListener";

        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (result.isFailure()) {
                Log.d(TAG, "Failed to query inventory: " + result);
                return;
            } else {

                // Every known language is checked: owned purchases with a matching payload are
                // added if missing, and any other language is removed from the stored list.
                for (int i = 0; i < AppManager.getLanguages().size(); i++) {

                    Purchase languagePurchase = inventory.getPurchase(AppManager.getLanguages().get(i).getProductId());

                    if (languagePurchase != null && verifyDeveloperPayload(languagePurchase, AppManager.getLanguages().get(i))) {

                        if (!inBoughtLanguages(AppManager.getLanguages().get(i).getProductId())) {
                            setBoughtLanguages(AppManager.getLanguages().get(i).getProductId());
                        }

                    } else {
                        if (inBoughtLanguages(AppManager.getLanguages().get(i).getProductId())) {
                            removeBoughtLanguages(AppManager.getLanguages().get(i).getProductId());
                        }
                    }
                }
            }
        }
    };

    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

            // A failed purchase or a payload mismatch sets neededDeleteFragment, so onPostResume
            // runs the delete step.
            if (result.isFailure()) {
                Log.d(LOG_TAG, "Failed to query purchase: " + result);
                neededDeleteFragment = 1;
                return;
            }
            if (!verifyDeveloperPayload(purchase, pickLanguage)) {
                Log.d(LOG_TAG, "Failed to query purchase: verifyDeveloperPayload");
                neededDeleteFragment = 1;
                return;
            }

            // On success the language is recorded as bought, its voice is loaded, and it becomes
            // the current language of the book and the flag button.
            if (purchase.getSku().equals(pickLanguage.getProductId())) {

                setBoughtLanguages(pickLanguage.getProductId());
                TTS.load(getVoiseType(pickLanguage));
                TTS.getLanguage();
                currentLanguage = pickLanguage.getProductId();
                book.language = pickLanguage.getProductId();
                languageButton.setImageResource(pickLanguage.getFlagResourceId());
                language = pickLanguage;

            }

        }
    };

    public boolean verifyDeveloperPayload(Purchase p, Language language) {
        // Returns true only for a non-null purchase whose payload equals the language's product id
        // joined with the current user name.
        if (p != null && p.getDeveloperPayload().equals(language.getProductId() + UserUtils.getUsername(this))) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A jump from the table of contents resets the speech start to the first word and clears
        // any pending job and the pause and stop flags.
        if (resultCode == 6 && requestCode == TOC_ACTIVITY) {
            page_utils.ferst_spech_char = 0;
            getFerstWordPosition();
            taskParam = 0;
            stop = false;
            pause = false;
        }
        // Billing results are offered to the helper first; only requests it doesn't handle go to
        // the default handling.
        if (mHelper != null) {
            if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            } else {
                Log.d(LOG_TAG, "onActivityResult handled by IABUtil.");
            }
        }
    }

    @Override
    public void onLoadFinished(int result) {

        // A result of 1 is ignored. Otherwise, once the voice is found installed (checked without
        // loading it), an unpurchased language goes to buy and a purchased one is loaded and made
        // current.
        if (result != 1) {

            // use AAS SDK to get voices list
            String path_language = context.getExternalFilesDir("vBookzPDF Voice").getAbsolutePath();

            String[] voiceDirPaths = new String[]{path_language};
            String[] voices = TTS.getVoicesList(voiceDirPaths);

            if (BookActivity.this.voiseInPath(voices, false) == -2) {

            } else {

                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }

                if (!inBoughtLanguages(currentLanguage)) {
                    buy();
                } else {

                    // set current language
                    TTS.load(getVoiseType(pickLanguage));
                    TTS.getLanguage();

                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }

                    languageButton.setImageResource(pickLanguage.getFlagResourceId());
                    currentLanguage = pickLanguage.getProductId();
                    book.language = pickLanguage.getProductId();
                    language = pickLanguage;
                }
            }
        }
    }

    @Override
    public void onCancelLoad() {
    }

    @Override
    public void onDialogGoItClick(DialogFragment dialog) {
        // Job 3 plus a jump to page 0: OnPageChanged turns 3 into 2 on page 0 and starts reading
        // from the first page.
        taskParam = 3;
        pdfView.PDFGotoPage(0);
    }

    @Override
    public void onDialogBuyVoiceClick(DialogFragment dialog) {
        showBuyDialog();
    }

    @Override
    public void onDialogCancelClick(DialogFragment dialog) {

    }

    @Override
    public void OnPageClicked(int pageno) {
        // Tapping a thumbnail jumps the reader to that page.
        pdfView.PDFGotoPage(pageno);
    }

    @Override
    public void onComplete(final int page, int posSearchFirstChar, int textSearchLen) {
        /* search complete, page is the page where find, startChar and charCounts are the searching range */
        pdfView.PDFGotoPage(page);

        // A hit on the shown page reveals the search frame at once. Otherwise search is set and
        // DelayTask's redraw reveals it after the page change.
        if (currentPage == page) {
            searchFrameView.setVisibility(View.VISIBLE);
        } else {
            search = 1;
        }
        // The hit range is kept so DelayTask can redraw the search frame once the page is reached.
        this.posSearchFirstChar = posSearchFirstChar;
        this.textSearchLen = textSearchLen;

        GetRectChars(posSearchFirstChar, textSearchLen, searchFrameView, searchRect);

    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (seekBar.getId()) {
            case R.id.bookSeekBar:
                seekBarPage = progress;
                // The preview label is 1-based: progress 0 shows "Page 1".
                miniPageTextView.setText("Page " + String.valueOf(progress + 1));
                imageLoader.DisplayImage(path_file, progress, miniPage, password);
                break;
        }

    }


    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        switch (seekBar.getId()) {
            case R.id.bookSeekBar:
                // Fades the preview in over 200 ms, starting from the page currently shown.
                Animation a = new AlphaAnimation(0.00f, 1.00f);
                a.setDuration(200);
                a.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                        miniRelativeLayout.setVisibility(View.VISIBLE);

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                    }
                });
                miniRelativeLayout.startAnimation(a);
                miniPageTextView.setText("Page " + String.valueOf(currentPage + 1));
                imageLoader.DisplayImage(path_file, currentPage, miniPage, password);

                break;
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

        switch (seekBar.getId()) {
            case R.id.bookSeekBar:
                Animation a = new AlphaAnimation(1.00f, 0.00f);
                a.setDuration(200);

                a.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        miniRelativeLayout.setVisibility(View.GONE);

                    }
                });
                miniRelativeLayout.startAnimation(a);
                // Jumps only if the thumb ended on a different page, and marks the jump so
                // OnPageChanged leaves the seek bar alone.
                if (seekBarPage != currentPage) {
                    seekBarChange = 1;
                    pdfView.PDFGotoPage(seekBarPage);
                }
                break;
        }
    }

    public void AnimationHideView() {

        // Fades the bars out over 100 ms after a 100 ms offset. Only the button that playParam
        // makes visible is animated.
        Animation a = new AlphaAnimation(1.00f, 0.000f);
        a.setStartOffset(100);
        a.setDuration(100);

        a.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // The views are hidden and barParam set only when the fade ends, so
                // StatePlayButton keeps toggling buttons until then.
                top_bar.setVisibility(View.GONE);
                bot_bar.setVisibility(View.GONE);
                seekBarBook.setVisibility(View.GONE);

                if (playParam == 1) {
                    pause_button.setVisibility(View.GONE);
                } else {
                    play_button.setVisibility(View.GONE);
                }

                barParam = 1;

            }
        });

        top_bar.setAnimation(a);
        bot_bar.setAnimation(a);
        seekBarBook.setAnimation(a);

        if (playParam == 1) {
            pause_button.setAnimation(a);
        } else {
            play_button.setAnimation(a);
        }
        a.start();

    }

    public void AnimationShoweView() {

        Animation a = new AlphaAnimation(0.000f, 1.000f);
        a.setStartOffset(100);
        a.setDuration(100);

        a.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {


                // Views become visible when the fade-in starts, while barParam is cleared only at
                // its end.
                top_bar.setVisibility(View.VISIBLE);
                bot_bar.setVisibility(View.VISIBLE);
                seekBarBook.setVisibility(View.VISIBLE);

                if (playParam == 1) {
                    pause_button.setVisibility(View.VISIBLE);
                } else {
                    play_button.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                barParam = 0;

            }
        });

        top_bar.setAnimation(a);
        bot_bar.setAnimation(a);
        seekBarBook.setAnimation(a);

        if (playParam == 1) {
            pause_button.setAnimation(a);
        } else {
            play_button.setAnimation(a);
        }
        a.start();

    }

    @Override
    public void OnSingleTapped() {

        // A single tap on the page toggles the bars.
        stateBarBook();

    }

    @Override
    public void onCompleteBuyDialog() {

        // After the agreement, the current language's voice is downloaded; onLoadFinished then
        // starts the purchase if it isn't owned.
        NewDownloadFragment(language);

    }

    /**
     * Waits 700 ms off the UI thread, then onPostExecute acts on taskParam as it stands at that
     * moment, not as it was when the task started.
     */
    private class DelayTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                TimeUnit.MILLISECONDS.sleep(700);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }

            return null;

        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }

        @Override
        protected void onPostExecute(Void result) {

            if (taskParam == 2) {
                // Job 2 turns the page if one remains, and otherwise stops. With 10 pages, page 8
                // moves on to 9, while page 9 resets the play button and clears the job.
                if ((m_doc.GetPageCount() - 1 > book.currentPage)) {
                    mDelayTask = null;
                    NextPage();

                } else {
                    StatePlayButton(false);
                    taskParam = 0;
                    mDelayTask = null;
                }

            }

            if (taskParam == 5) {

                mDelayTask = null;

                // Job 5 resets the zoom. On page 0 it schedules job 2 at once; on other pages,
                // OnPageChanged schedules job 2.
                pdfView.OnPDFDefaultScale();

                if (book.currentPage == 0) {

                    NewTaskFragment(2);
                }
            } else {
                if (taskParam == 1) {
                    // Job 1 redraws the word frame at the stored range, and shows a pending search
                    // hit. A page with no characters is skipped.
                    if (page.ObjsGetCharCount() > 0) {
                        GetRectChars(positionChar, lengthChar, frameWordView, startRect);
                        if (search == 1) {
                            searchFrameView.setVisibility(View.VISIBLE);
                            GetRectChars(posSearchFirstChar, textSearchLen, searchFrameView, searchRect);
                            search = 0;
                        }
                    }
                    taskParam = 0;
                }
                mDelayTask = null;
            }
        }
    }

}
