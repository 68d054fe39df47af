/*
 * Runs the main bookshelf screen. On creation it measures the display to decide how many books fit
 * in a shelf row and how tall shelves are, checks a bundled voice folder, and starts PDFLoader.
 * PDFLoader reports back through onLoadFinished, which refills the shared books list behind
 * ShelfAdapter. Opening a book goes from OpenBook, through passwordDialog when a password is
 * needed, to MoveViewToScreenCenter, whose zoom animation ends by starting BookActivity.
 * ACTION_VIEW intents either download an http or https link through DownloadManager or copy a
 * local file and reload. Edit mode swaps the list for scroll views and saves the order to VBookzDB
 * when it closes.
 */
package com.dravalin.vbookz_pdf.ui.bookshelf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.dravalin.vbookz_pdf.R;
import com.dravalin.vbookz_pdf.service.BackgroundSoundService;
import com.dravalin.vbookz_pdf.ui.LoadingDialog;
import com.dravalin.vbookz_pdf.ui.UIUtils;
import com.dravalin.vbookz_pdf.ui.book.BookActivity;
import com.dravalin.vbookz_pdf.ui.bookshelf.adapter.ShelfAdapter;
import com.dravalin.vbookz_pdf.ui.bookshelf.book.Book;
import com.dravalin.vbookz_pdf.ui.bookshelf.edit_bookself.StartEditBookshelf;
import com.dravalin.vbookz_pdf.ui.bookshelf.view.BookView;
import com.dravalin.vbookz_pdf.ui.settings.SettingsActivity;
import com.dravalin.vbookz_pdf.ui.settings.SettingsHelper;
import com.dravalin.vbookz_pdf.utils.ApplicationLoader;
import com.dravalin.vbookz_pdf.utils.VBookzDB;
import com.radaee.pdf.Document;
import com.radaee.pdf.Global;

import java.io.File;
import java.util.ArrayList;

/**
 * Acts as its own ITaskLoaderListener, so every PDFLoader.execute call here passes this and
 * receives the result in onLoadFinished.
 */
public class BookshelfActivity extends FragmentActivity implements ITaskLoaderListener {

    private static final String LOG_TAG = BookshelfActivity.class.getSimpleName();

    private static final int PDF_LOADER = 1;

    private ListView bookshelfListView = null;
    private RelativeLayout topRelativeLayout = null;
    private RelativeLayout bookshelfUnderlayRelativeLayout = null;
    private RelativeLayout bookshelfOverlayRelativeLayout = null;
    private RelativeLayout animationRelativeLayout = null;
    private RelativeLayout overlayNoClickLayout = null;
    private Button doneButton = null;

    /**
     * One shared instance is given to ShelfAdapter and to PDFLoader. onLoadFinished refills it in
     * place instead of replacing it, so the adapter always sees the current books.
     */
    private ArrayList<Book> books = null;

    /**
     * Screen width and height in pixels, set by getCountBookInLine in onCreate before the shelf
     * height math and ShelfAdapter read them.
     */
    private float displaySize = 0;
    private float displayHeight = 0;
    /**
     * Ratios of the animation area to the tapped book view, recomputed on every open; only their
     * minimum is used as the zoom factor.
     */
    private float scaleHeight = 0;
    private float scaleWidth = 0;

    private Context context = null;

    private BookView currentBookView = null;

    private RelativeLayout overlayRelativeLayout = null;

    private ScrollView bookshelfScrollView = null;

    private ScrollView underlayScrollView = null;

    /**
     * Books per shelf row, computed by GetCountBookInLine from the screen width.
     */
    private int countBookInLine = 0;

    private VBookzDB vBookzDB = null;

    private ShelfAdapter shelfAdapter = null;

    private int loaderRun = 0;

    /**
     * 1 while edit mode is shown and 0 otherwise; onPause checks it so leaving the screen also
     * leaves edit mode and saves the order.
     */
    private int falgEdite = 0;

    private LoadingDialog loadingDialog = null;

    private final Handler handler = new Handler();

    private SettingsHelper settingsHelper = null;


    private MediaPlayer mpintro = null;

    private AlertDialog passwordDialog = null;

    /**
     * Set to 1 just before SettingsActivity starts so onPause keeps the background music running;
     * onResume sets it back to 0.
     */
    private int openSetings  = 0;

    private ApplicationLoader applicationLoader = null;

    private BookshelfActivity bookshelfActivity = null;
    /**
     * Becomes false only when the voice folder already exists with exactly the expected size; the
     * first PDFLoader run receives it.
     */
    public boolean zipDefaultLanguage = true;

    /**
     * Guard against double taps: the first MoveViewToScreenCenter call clears it, and only
     * onResume sets it again, after the user returns from the book.
     */
    private boolean onOneTouch = true;

    /**
     * The one download-complete receiver that is currently registered, or null; file_download
     * replaces it and onDestroy unregisters it.
     */
    private BroadcastReceiver receiver_complete = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_bookshelf);
        bookshelfActivity = this;
        context = this;

        applicationLoader = new ApplicationLoader();

        // Initialises the PDF library before any Document is opened here or by PDFLoader.
        Global.Init(this);

        // Must run before the shelf height calculation and the ShelfAdapter constructor, which
        // read displayHeight, displaySize and countBookInLine.
        getCountBookInLine();

        settingsHelper = new SettingsHelper(getSharedPreferences("SETTINGS", Context.MODE_PRIVATE));

        vBookzDB = new VBookzDB(context);

        loadingDialog = new LoadingDialog();

        Intent intent = getIntent();
        String action = intent.getAction();


        // The voice folder is kept only if the total size of its files equals this exact byte
        // count. Any other size makes it deleted recursively, and zipDefaultLanguage stays true.
        final File f = new File(context.getExternalFilesDir("vBookzPDF Voice").getAbsolutePath() + File.separator + "hq-lf-USEnglish-Heather-22khz");
        if(f.exists()){
            if(folderSize(f) == 21661964){
                zipDefaultLanguage = false;
            }else {
                DeleteRecursive(f.getAbsolutePath());
            }
        }

        // Handled only when there is no saved state. onSaveInstanceState always stores a value, so
        // a recreated activity does not download or copy the same shared file again. Links with an
        // http or https scheme go to DownloadManager; any other scheme is handed to
        // ApplicationLoader.copyFileToParentPath.
        if (Intent.ACTION_VIEW.equals(action) && savedInstanceState == null) {
             if(intent.getData().getScheme().equals("http") || intent.getData().getScheme().equals("https"))
             {
                 file_download(intent.getData().toString());
             }
             else
             {
                 applicationLoader.copyFileToParentPath(intent.getData(), this);
             }
        }

        bookshelfScrollView = (ScrollView)findViewById(R.id.bookshelfScrollView);
        underlayScrollView = (ScrollView)findViewById(R.id.underlayScrollView);

        animationRelativeLayout = (RelativeLayout)findViewById(R.id.animationRelativeLayout);
        overlayRelativeLayout = (RelativeLayout)findViewById(R.id.bookOverlayRelativeLayout);
        bookshelfOverlayRelativeLayout = (RelativeLayout)findViewById(R.id.bookshelfOverlayRelativeLayout);
        bookshelfUnderlayRelativeLayout = (RelativeLayout )findViewById(R.id.bookshelfUnderlayRelativeLayout);
        topRelativeLayout = (RelativeLayout )findViewById(R.id.top_layout);
        doneButton = (Button) findViewById(R.id.done_button);
        bookshelfListView = (ListView) findViewById(R.id.bookshelfListView);
        overlayNoClickLayout = (RelativeLayout) findViewById(R.id.overlayNoClickLayout);

        // An empty listener still consumes clicks. While MoveViewToScreenCenter shows this
        // overlay, taps cannot reach the views beneath it.
        overlayNoClickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {}
        });



        // Returning true swallows every touch, so neither edit-mode scroll view responds to the
        // user's drags.
        bookshelfScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        underlayScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishEdit();
            }
        });

        // Edit mode starts hidden; showEdit makes the button visible again.
        doneButton.setVisibility(View.GONE);

        Resources r = getResources();
        // inJustDecodeBounds reads only the image dimensions without decoding pixels. The top and
        // bottom shelf image heights are summed into one shelf's natural height.
        BitmapFactory.Options temp_op = new BitmapFactory.Options();
        temp_op.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(r,R.drawable.shelf_bg_top,temp_op);
        float sizeShelf = temp_op.outHeight;

        BitmapFactory.decodeResource(r,R.drawable.shelf_bg_bot,temp_op);
        sizeShelf += temp_op.outHeight;

        // The screen height, plus the status bar height when topOrBotStatusBsr is positive, is
        // divided by that shelf height. For example, 1280 px over 300 + 100 px gives 3.2.
        if (UIUtils.topOrBotStatusBsr(this) > 0){
            float heightShelf = (displayHeight+UIUtils.getStatusBarHeight(context));
            sizeShelf = heightShelf / sizeShelf;

        }else {
            float heightShelf = (displayHeight);
            sizeShelf = heightShelf / sizeShelf;
        }

        books = new ArrayList<Book>();
        // Adding 0.5 before the int cast rounds the ratio to the nearest whole number: 3.2 becomes
        // 3 and 3.6 becomes 4.
        shelfAdapter = new ShelfAdapter(this, books, countBookInLine, displaySize, (int)(sizeShelf+0.5));
        bookshelfListView.setAdapter(shelfAdapter);


        // First load of the books; the results arrive in onLoadFinished.
        PDFLoader.execute(this, this, this, books, vBookzDB, zipDefaultLanguage);

    }

    /**
     * Sums file lengths depth-first, recursing into subdirectories; directory entries themselves
     * add nothing. For example, a 10-byte file plus a subfolder holding a 5-byte file gives 15.
     * The argument must be an existing directory so that listFiles returns an array.
     */
    public static long folderSize(File directory) {
        long length = 0;
        for (File file : directory.listFiles()) {
            if (file.isFile())
                length += file.length();
            else
                length += folderSize(file);
        }
        return length;
    }

    /**
     * Deletes the children before the directory itself, because File.delete removes only empty
     * directories. A missing path is ignored, and failed deletes go unreported.
     */
    public static void DeleteRecursive(String resPath) {
        File file = new File(resPath);

        if (file.exists()) {

            if (!file.isDirectory()) {
                file.delete();
            }
            else {
                String[] files = file.list();
                for (int i = 0; i < files.length; i++) {
                    DeleteRecursive(resPath + "/" + files[i]);
                }
                file.delete();
            }
        }

    }

    /**
     * Returns true as soon as an entry equals "Heather" exactly, case-sensitively; an empty array
     * gives false.
     */
    private boolean voiseInPath(String[] voicesList){
        boolean b = false;
        for(int i  = 0; i < voicesList.length; i++){
            if (voicesList[i].equals("Heather")){
                b = true;
                return b;
            }
        }
        return b;
    }

    @Override
    protected void onDestroy(){
        // Music stops here whatever openSetings holds, and the last download receiver is released
        // before the activity is torn down.
        stopService(new Intent(this, BackgroundSoundService.class));
        if (receiver_complete != null)
            unregisterReceiver(receiver_complete);
        super.onDestroy();
        Global.RemoveTmp();

    }


    @Override
        protected void onPause() {
            super.onPause();

            // Music keeps playing only while the user moves to SettingsActivity; any other pause
            // stops the service.
            if(openSetings == 0)
                stopService(new Intent(this, BackgroundSoundService.class));

            super.onPause();
            // Closes a password prompt that is still showing so it does not stay up across the
            // pause.
            if(passwordDialog != null && passwordDialog.isShowing())
            {
                passwordDialog.dismiss();
            }


            // Leaving edit mode here also writes the current order to the database through
            // hideEdit.
            if(falgEdite == 1){
                hideEdit();
            }
            // Detaches the enlarged book copy added by MoveViewToScreenCenter, so the shelf looks
            // normal when the user comes back from BookActivity.
            if(currentBookView != null){
                ViewGroup parent = (ViewGroup)currentBookView.getParent();
                if(parent != null )
                    parent.removeView(currentBookView);
            }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        // Makes the saved bundle non-null, which onCreate checks so it does not handle an
        // ACTION_VIEW intent a second time.
        outState.putBoolean("restarted",true);
    }

    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        String action = intent.getAction();


        // Extra id 1 comes from the download-complete notification's PendingIntent. It reloads the
        // shelf so the new file appears, passing false for the voice flag.
        if(intent.getIntExtra("id", -1)==1){

            PDFLoader.execute(this, this, this, books, vBookzDB, false);

        }

        // An http or https link does not reload here; the reload waits for the notification tap. A
        // local file is copied and reloaded at once.
        if(Intent.ACTION_VIEW.equals(action) ){
            if(intent.getData().getScheme().equals("http") || intent.getData().getScheme().equals("https"))
            {
                file_download(intent.getData().toString());
            }
            else
            {
                applicationLoader.copyFileToParentPath(intent.getData(), this);
                PDFLoader.execute(this, this, this, books, vBookzDB, false);

            }

        }
    }

    /**
     * Display.getSize is tried first; on platforms without that method, NoSuchMethodError falls
     * back to DisplayMetrics.
     */
    private void getCountBookInLine(){
        DisplayMetrics displaymetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();

        try{
            display.getSize(size);
        }catch (NoSuchMethodError err) {
            size.x = displaymetrics.widthPixels;
            size.y = displaymetrics.heightPixels;
        }
        displaySize = size.x;
        displayHeight = size.y;

        countBookInLine = GetCountBookInLine(this, displaySize);
    }

    @Override
    protected void  onResume(){
        super.onResume();
        // Allows opening a book again after returning from BookActivity.
        onOneTouch = true;
        openSetings = 0;
        // Reads the preferences again on every resume, so changes made in SettingsActivity take
        // effect: getSleep 1 keeps the screen on, and getBackgroundMusic 1 starts the music
        // service.
        settingsHelper = new SettingsHelper(getSharedPreferences("SETTINGS", Context.MODE_PRIVATE));

        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

        if (settingsHelper.getSleep() == 1) {
            topRelativeLayout.setKeepScreenOn(true);
        }else {
            topRelativeLayout.setKeepScreenOn(false);
        }

        if (settingsHelper.getBackgroundMusic() == 1) {
            startService(new Intent(this, BackgroundSoundService.class));
        }

        // Hides the tap-blocking overlay that was shown during the open animation.
        overlayNoClickLayout.setVisibility(View.GONE);

        if(loaderRun == 0){
        }
    }


    private void finishEdit(){
        hideEdit();
    }

    /**
     * Saves the books order before refreshing the list. It then clears each edit-mode child's
     * animation before removing the views, and swaps the scroll views back for the list.
     */
    private void hideEdit(){
        falgEdite = 0;
        vBookzDB.updateDB(books);
        shelfAdapter.notifyDataSetChanged();
        bookshelfListView.setClickable(true);
        for(int i = 0; i < bookshelfOverlayRelativeLayout.getChildCount(); i++){
            bookshelfOverlayRelativeLayout.getChildAt(i).clearAnimation();
        }


        bookshelfOverlayRelativeLayout.removeAllViewsInLayout();
        bookshelfUnderlayRelativeLayout.removeAllViewsInLayout();

        bookshelfScrollView.setVisibility(View.GONE);
        underlayScrollView.setVisibility(View.GONE);

        doneButton.setVisibility(View.GONE);
        overlayRelativeLayout.setVisibility(View.GONE);
        overlayRelativeLayout.removeAllViews();

        bookshelfListView.setVisibility(View.VISIBLE);
    }

    /**
     * Only sets the flag and swaps visibility; StartEditBookshelf fills the overlay and underlay
     * layouts afterwards.
     */
    private void showEdit(){
        falgEdite = 1;

        bookshelfListView.requestDisallowInterceptTouchEvent(true);
        bookshelfListView.setFocusable(false);
        bookshelfListView.setClickable(false);
        bookshelfListView.setVisibility(View.GONE);

        bookshelfScrollView.setVisibility(View.VISIBLE);
        underlayScrollView.setVisibility(View.VISIBLE);
        overlayRelativeLayout.setVisibility(View.VISIBLE);
        bookshelfUnderlayRelativeLayout.setVisibility(View.VISIBLE);

        doneButton.setVisibility(View.VISIBLE);
    }

    private void startEdit(){
    }

    public void openSettingsBook(){
        openSetings = 1;
        Intent intent = new Intent(this ,SettingsActivity.class);
        startActivity(intent);
    }

    /**
     * Converts the book width, spacing and screen width to dp and floors the ratio. For example, a
     * 360 dp screen with 100 dp books and 20 dp spacing gives 360 / 120 = 3 per row. A screen
     * narrower than one book plus spacing gives 0.
     */
    private int GetCountBookInLine(Context context, float wightDispley){

        float book = UIUtils.convertPixelsToDp(getResources().getDimension(R.dimen.size_book), context);
        float interval =UIUtils.convertPixelsToDp(getResources().getDimension(R.dimen.size_interval), context);
        float w = UIUtils.convertPixelsToDp(wightDispley, context);

        return (int) (w / (book + interval));
    }

    /**
     * Entry point into edit mode: showEdit must run first so the target layouts are visible before
     * StartEditBookshelf fills them with book views.
     */
    public void getAllViewBook(){

        showEdit();

        StartEditBookshelf startEditBookshelf = new StartEditBookshelf();
        startEditBookshelf.getAllViewBook(this, bookshelfListView, bookshelfOverlayRelativeLayout, bookshelfUnderlayRelativeLayout, topRelativeLayout, bookshelfScrollView, books,underlayScrollView);

    }


    /**
     * Test-opens the file with the typed password and closes it at once. Result -1 shows a toast,
     * and the book must be tapped again; 0 continues to the open animation with that password; any
     * other code does nothing.
     */
    private void passwordDialog(final View view, final int position)
    {

        AlertDialog.Builder alertDialog;
        // The themed Builder constructor is missing on older platforms, so NoSuchMethodError falls
        // back to the default dialog theme.
        try{
            alertDialog = new AlertDialog.Builder(this, R.style.LoadingBooksStyledDialog);
        }catch (NoSuchMethodError e){
            alertDialog = new AlertDialog.Builder(this);
        }

        alertDialog.setTitle("PASSWORD");

        alertDialog.setMessage("Enter Password");


        final EditText input = new EditText(this);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        input.setLayoutParams(lp);
        alertDialog.setView(input);


        alertDialog.setPositiveButton("Enter",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        String password = input.getText().toString();
                        Document m_doc = new Document();
                        int result = m_doc.Open(books.get(position).getFindingFile(), password);
                        m_doc.Close();
                        if (result == -1) {
                            Toast.makeText(getApplicationContext(), "Wrong Password!",Toast.LENGTH_SHORT).show();
                        } else if (result == 0) {

                            MoveViewToScreenCenter(view, position, password);

                        }

                    }
                });

        alertDialog.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {


                        dialog.cancel();
                    }
                });

        // Kept in a field so onPause can dismiss it while it is showing.
        passwordDialog = alertDialog.create();



        passwordDialog.show();
    }


    /**
     * Probes the file with no password and closes it right away; only the result code is used. -1
     * leads to passwordDialog, 0 opens directly, and any other code does nothing.
     */
    public void OpenBook(View view, int position) {
        Document m_doc = new Document();
        int result = m_doc.Open(books.get(position).getFindingFile(), null);
        m_doc.Close();
        if (result == -1) {
            passwordDialog(view, position);
        } else if (result == 0) {
            MoveViewToScreenCenter(view, position, null);
        }
    }

    /**
     * Animates a copy of the tapped book from its shelf position toward the screen centre over 600
     * ms, zooming it by minScale. When the animation ends it starts BookActivity with path,
     * file_size and the password when there is one. While onOneTouch is false, further calls do
     * nothing.
     */
    public void MoveViewToScreenCenter(View view, int position, final String pass)
    {
        if(onOneTouch) {

            onOneTouch = false;


            overlayNoClickLayout.setVisibility(View.VISIBLE);
            //Use this to disable any view visibilty operations

            DisplayMetrics dm = new DisplayMetrics();
            ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay().getMetrics(dm);

            final int current_pick_position = position;

            int statusBarOffset = dm.heightPixels
                    - animationRelativeLayout.getMeasuredHeight();

            int originalPos[] = new int[2];
            view.getLocationOnScreen(originalPos);



            // For example, a 1000x1600 animation area and a 200x300 book give scaleWidth 5.0 and
            // scaleHeight about 5.33. minScale is then 5.0, which keeps the whole book inside the
            // area.
            scaleHeight = (float) animationRelativeLayout.getMeasuredHeight()
                    / view.getMeasuredHeight();

            scaleWidth = (float) animationRelativeLayout.getMeasuredWidth()
                    / view.getMeasuredWidth();


            float minScale = Math.min(scaleHeight, scaleWidth);

            // Top-left position that centres the view on screen, shifted down by the top bar's
            // height.
            int xDest = dm.widthPixels / 2 - view.getMeasuredWidth() / 2;

            int yDest = dm.heightPixels / 2 - view.getMeasuredHeight() / 2
                    + topRelativeLayout.getMeasuredHeight();

            AnimationSet animationSet = new AnimationSet(true);

            ScaleAnimation scaleAnimation = new ScaleAnimation(1f, minScale, 1f, minScale, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);


            // The distances to the destination are divided by minScale; for example, a 400 px move
            // with minScale 5 is passed as 80.
            TranslateAnimation translateAnimation = new TranslateAnimation(0, (xDest - originalPos[0]) / minScale, 0,
                    (yDest - originalPos[1]) / minScale);


            // setFillAfter holds the enlarged, centred book after the animation ends; onPause
            // later removes it.
            animationSet.setFillAfter(true);
            animationSet.setDuration(600);
            animationSet.addAnimation(translateAnimation);
            animationSet.addAnimation(scaleAnimation);

            animationSet.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The index is read only when the animation ends, so it must still point at
                    // the same book in the shared list.
                    Intent intent = new Intent(context, BookActivity.class);
                    if (pass != null)
                        intent.putExtra("password", pass);

                    intent.putExtra("path", books.get(current_pick_position).getFindingFile());
                    intent.putExtra("file_size", books.get(current_pick_position).file_size);
                    context.startActivity(intent);

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            int originalPosBookView[] = new int[2];
            view.getLocationOnScreen(originalPosBookView);


            // Places the copy in animationRelativeLayout at the book's screen position. It
            // converts to that layout's coordinates by subtracting the top bar's height, and also
            // the status bar's height when topOrBotStatusBsr is positive.
            layoutParams.leftMargin = originalPosBookView[0];
            if (UIUtils.topOrBotStatusBsr(this) > 0) {
                layoutParams.topMargin =  originalPosBookView[1]
                        - UIUtils.getStatusBarHeight(context) - topRelativeLayout.getMeasuredHeight();
            } else {
                layoutParams.topMargin =  originalPosBookView[1] - topRelativeLayout.getMeasuredHeight();
            }
            currentBookView = new BookView(this);
            currentBookView.setSetings(books.get(position));
            animationRelativeLayout.addView(currentBookView, layoutParams);
            currentBookView.startAnimation(animationSet);
        }
    }


    @Override
    public void onCancelLoad() {

    }

    @Override
    public void onLoadFinished(ArrayList<Book> books_in_path) {
        books.clear();
        books.addAll(books_in_path);
        int position = -1;
        for(int i = 0; i < books.size(); i++){
            if (books.get(i).getFindingFile().equals("/storage/emulated/0/vBookz Documents/Page Brin interview.pdf")){
                File file = new File(books.get(i).getFindingFile());
                vBookzDB.removeBook(books.get(i));
                file.delete();
                position = i;
            }
        }
        if(position != -1)
            books.remove(position);


        vBookzDB.updateDB(books);
        shelfAdapter.notifyDataSetChanged();
        loaderRun = 0;
    }

    public void file_download(String uRl) {

        // The file name is guessed from the URL and its extension. The download may use Wi-Fi or
        // mobile data but not roaming, and it is saved under the app's external "vBookz Documents"
        // folder.
        String fileExtenstion = MimeTypeMap.getFileExtensionFromUrl(uRl);

        String nameOfFile = URLUtil.guessFileName(uRl, null, fileExtenstion );

        final DownloadManager mgr = (DownloadManager)getSystemService(DOWNLOAD_SERVICE);
        Uri downloadUri = Uri.parse(uRl);
        DownloadManager.Request request = new DownloadManager.Request(downloadUri);

        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                .setAllowedOverRoaming(false).setTitle(nameOfFile)
                .setDescription(getString(R.string.app_name))
                .setDestinationInExternalFilesDir(this, "vBookz Documents/", nameOfFile);



        mgr.enqueue(request);
        // The receiver hears every download-complete broadcast, so one registered receiver serves
        // all downloads: the previous one is replaced, and the last is released at destroy.
        if (receiver_complete != null)
            unregisterReceiver(receiver_complete);
        receiver_complete = new BroadcastReceiver(){
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Looks up the download by the broadcast's id. Only a successful download posts a
                // notification, titled with the download's title, whose tap reopens this activity
                // with id 1 so onNewIntent reloads.
                if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)){
                    Bundle extras = intent.getExtras();
                    DownloadManager.Query q = new DownloadManager.Query();
                    q.setFilterById(extras.getLong(DownloadManager.EXTRA_DOWNLOAD_ID));
                    Cursor c = mgr.query(q);

                    if (c.moveToFirst()){
                        int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        if (status == DownloadManager.STATUS_SUCCESSFUL){
                            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)){

                                Intent notificationIntent = new Intent(context, BookshelfActivity.class);
                                notificationIntent.putExtra("id",1);
                                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

                                context.getResources();
                                NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

                                builder.setContentIntent(contentIntent)
                                        .setSmallIcon(R.drawable.vbookz_pdf_icon)
                                        .setWhen(System.currentTimeMillis())
                                        .setAutoCancel(true)
                                        .setContentTitle(c.getString(c.getColumnIndex(DownloadManager.COLUMN_TITLE)))
                                        .setContentText(getString(R.string.app_name)); // Текст уведомления

                                Notification notification = builder.build();
                                NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
                                // All notifications share id 1, so a newer completion replaces the
                                // older one.
                                notificationManager.notify(1, notification);


                            }
                        }

                    }
                    // The cursor is closed whether or not a row was found.
                    c.close();

                }

            }
        };

        registerReceiver(receiver_complete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    /**
     * Gestures with more than one pointer are consumed and ignored; single-pointer events get the
     * default handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(event.getPointerCount() > 1)
            return true;

        return super.onTouchEvent(event);
    }
}
