/*
 * Shows a book's pages as a thumbnail grid and its outline as a list, and lets the user switch
 * between them, jump to a page, change the book's language or open the library. onCreate reads the
 * path, size and password from the intent and the page count and outline from the PDF. It then
 * loads the stored Book and gives both to PageAdapter and TOCAdapter, along with the shared
 * VBookzDB and this activity. The adapters record the chosen page and close this screen, and the
 * visible mode survives recreation through the saved state.
 */
package com.dravalin.vbookz_pdf.ui.toc;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.dravalin.vbookz_pdf.R;
import com.dravalin.vbookz_pdf.data.AppManager;
import com.dravalin.vbookz_pdf.data.model.Language;
import com.dravalin.vbookz_pdf.ui.bookshelf.BookshelfActivity;
import com.dravalin.vbookz_pdf.ui.bookshelf.book.Book;
import com.dravalin.vbookz_pdf.ui.toc.adapter.PageAdapter;
import com.dravalin.vbookz_pdf.ui.toc.adapter.TOCAdapter;
import com.dravalin.vbookz_pdf.utils.VBookzDB;
import com.radaee.pdf.Document;

import java.util.ArrayList;

public class TOCActivity extends Activity implements View.OnClickListener {

    private static final String LOG_TAG = TOCActivity.class.getSimpleName();

    private static final int PAGE_MODE = 1;
    private static final int TOC_MODE = 2;

    private ListView listView = null;
    private GridView gridView = null;
    private String path_file = null;
    private Long file_size = null;
    private Button tocButton = null;
    private Button pageButton = null;
    private ImageButton languageButton = null;
    private Document m_doc = null;
    private ArrayList<TOCOutline> tocOutlines = null;
    private Book book = null;
    private VBookzDB vBookzDB = null;
    private int pages = 0;
    private String password = null;
    private int currentMode = PAGE_MODE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_toc);

        // Precondition: the launching intent carries extras holding these keys.
        password = getIntent().getExtras().getString("password");

        path_file = getIntent().getExtras().getString("path");
        file_size = getIntent().getExtras().getLong("file_size");

        // Runs before the adapters are built, because it fills tocOutlines and pages, which both
        // adapters take.
        getTOCOutlines();

        vBookzDB = new VBookzDB(this);
        book = vBookzDB.getItemFromDB(path_file, file_size);

        if (savedInstanceState != null) {
            // Restores the mode after recreation such as rotation; PAGE_MODE is the default.
            currentMode = savedInstanceState.getInt("mode", PAGE_MODE);
        }

        Button libraryButton = (Button) findViewById(R.id.library_button);
        libraryButton.setOnClickListener(this);

        Button resumeButton = (Button) findViewById(R.id.resume_button);
        resumeButton.setOnClickListener(this);

        languageButton = (ImageButton) findViewById(R.id.language_button);
        languageButton.setOnClickListener(this);

        // A missing or empty language falls back to the app's default language string before the
        // flag lookup below.
        if(book.language == null || book.language.length() == 0 || book.language.equals("")){
            book.language = getString(R.string.default_language);
        }

        // Builds a probe Language holding only the book's language in one field; indexOf finds the
        // list entry equal to it, so the match depends on Language.equals.
        Language tempLanguage = new Language("", "", "", book.language, "", "", 0, 0, "", "");
        Language language = AppManager.getLanguages().get(AppManager.getLanguages().indexOf(tempLanguage));
        languageButton.setImageResource(language.getFlagResourceId());

        gridView = (GridView) findViewById(R.id.gridView);
        gridView.setAdapter(new PageAdapter(this, pages, book, vBookzDB, this, password));
        gridView.setNumColumns(GridView.AUTO_FIT);
        gridView.setColumnWidth(200);

        listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(new TOCAdapter(this, tocOutlines, book, vBookzDB, this));

        tocButton = (Button) findViewById(R.id.toc_button);
        pageButton = (Button) findViewById(R.id.page_button);

        tocButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setMode(TOC_MODE);
            }
        });

        pageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMode(PAGE_MODE);
            }
        });

        // With no outline rows there is nothing to switch to, so both mode buttons are hidden.
        if(tocOutlines == null || tocOutlines.size() == 0) {
            pageButton.setVisibility(View.GONE);
            tocButton.setVisibility(View.GONE);
        }

        // Must come after all views are found, since setMode touches both buttons and both views;
        // it applies the default or restored mode.
        setMode(currentMode);
    }

    /**
     * Builds one list row; subLevel is 0 for a top-level outline entry and 1 for its direct child.
     */
    private TOCOutline setTocOutline(String title, int page, int subLevel) {
        TOCOutline tocOutline = new TOCOutline();
        tocOutline.title = title;
        tocOutline.page = page;
        tocOutline.sub_title = subLevel;
        return tocOutline;
    }

    /**
     * Opens the PDF with the password, reads the page count and flattens the outline into
     * tocOutlines, then closes the document. Only two levels are read: each top-level entry
     * followed by its direct children. Entries with a negative destination are skipped, but their
     * children are still read. For example, "Part 1" (dest -1) with children at dest 0 and 4
     * yields two level-1 rows, for pages 0 and 4.
     */
    private void getTOCOutlines() {
        tocOutlines = new ArrayList<TOCOutline>();
        Document.Outline outLine;

        m_doc = new Document();
        m_doc.Open(path_file, password);

        pages =  m_doc.GetPageCount();

        for (outLine=m_doc.GetOutlines(); outLine != null; outLine=outLine.GetNext()) {
            if(outLine.GetDest() > -1)
                tocOutlines.add(setTocOutline(outLine.GetTitle(), outLine.GetDest(), 0));
            for (Document.Outline childOutLine=outLine.GetChild(); childOutLine !=null; childOutLine=childOutLine.GetNext())
            {
                if(childOutLine.GetDest() > -1)
                    tocOutlines.add(setTocOutline(childOutLine.GetTitle(), childOutLine.GetDest(), 1));
            }
        }
        m_doc.Close();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("mode", currentMode);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.library_button:
                returnToLibrary();
                break;
            case R.id.language_button:
                showLanguageDialog();
                break;
            case R.id.resume_button:
                returnToBook();
                break;
        }
    }

    /**
     * Launches the {@link com.dravalin.vbookz_pdf.ui.bookshelf.BookshelfActivity} (the library screen).
     */
    private void returnToLibrary() {
        startActivity(new Intent(this, BookshelfActivity.class));
    }

    private void returnToBook() {
        // Leaves without setting a result, unlike a page pick from an adapter, which sets result
        // code 6.
        finish();
    }

    /**
     * The tapped index i is taken as a position in AppManager.getLanguages(). The book's language
     * becomes that entry's product id, the flag button is updated and the change is stored through
     * VBookzDB.
     */
    private void showLanguageDialog() {
        AppManager.showLanguageDialog(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                final Language language = AppManager.getLanguages().get(i);

                book.language = language.getProductId();
                languageButton.setImageResource(language.getFlagResourceId());
                vBookzDB.updateItemDb(book);
            }
        });
    }

    /**
     * Shows the grid or the list and marks the matching button selected; the hidden view is
     * INVISIBLE rather than GONE, so it keeps its layout space.
     */
    private void setMode(int mode) {
        currentMode = mode;
        if (currentMode == PAGE_MODE) {
            tocButton.setSelected(false);
            pageButton.setSelected(true);
            gridView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.INVISIBLE);
        } else if (currentMode == TOC_MODE) {
            tocButton.setSelected(true);
            pageButton.setSelected(false);
            gridView.setVisibility(View.INVISIBLE);
            listView.setVisibility(View.VISIBLE);
        }
    }
}
