/*
 * Runs a full-text search over a PDF inside a retained dialog fragment and reports the chosen hit
 * to the hosting activity. onCreate restores the file path, password and earlier results from
 * saved state, builds the adapter around the result list and opens the document. onCreateView then
 * wires the input field, the list and the buttons to that shared state. Pressing Enter scans every
 * page and turns each match into a SearchResult with a text snippet. Tapping a row passes its
 * page, first-character index and query length to onComplete and dismisses the dialog; onDestroy
 * closes the document.
 */
package com.dravalin.vbookz_pdf.ui.search;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravalin.vbookz_pdf.R;
import com.dravalin.vbookz_pdf.ui.search.adapter.SearchAdapter;
import com.radaee.pdf.Document;
import com.radaee.pdf.Page;

import java.util.ArrayList;

/**
 * Search Dialog Box
 *
 **/

public class SearchDialog  extends DialogFragment {

    private static final String LOG_TAG = SearchDialog.class.getSimpleName();

    /**
     * Set in onAttach from the host activity, so the host has to implement OnCompleteListener.
     */
    private OnCompleteListener mListener;

    public Document m_doc = null;
    /**
     * The adapter and the search handler share this list: searches change it in place and call
     * notifyDataSetChanged rather than replacing it, so the adapter keeps seeing updates.
     */
    private ArrayList<SearchResult> resultList = null;
    private SearchAdapter searchAdapter = null;
    public Context context = null;
    ListView searchListView = null;
    /**
     * On a fresh start, onCreate opens the document with these two fields, so they need values
     * before the fragment is created.
     */
    public String path_file = null;
    public String password = null;

    private EditText serchEditeText = null;
    private TextView noResults = null;

    private RelativeLayout searchRelativeLayout = null;


    /**
     * Fragments need a no-argument constructor for recreation. This path sets no style; onAttach
     * sets the context.
     */
    public SearchDialog() {}


    /**
     * Applies the search dialog style; onAttach later replaces context with the host activity.
     */
    public SearchDialog(Context context) {

        setStyle(DialogFragment.STYLE_NORMAL, R.style.search_dialog_style);
        this.context = context;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Path, password and results are saved so that onCreate can reopen the document and
        // restore the earlier hits after recreation.
        savedInstanceState.putString("path_file", path_file);
        savedInstanceState.putString("password", password);
        savedInstanceState.putParcelableArrayList("resultList",resultList);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Show the keyboard when the dialog opens
        getDialog().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        super.onActivityCreated(savedInstanceState);
    }


   public interface OnCompleteListener {
        void onComplete(int page,int posFirstChar, int textlen);
   }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
        try {
            // The cast fails at once, with a message naming the host, if the activity lacks the
            // callback.
            mListener = (OnCompleteListener) activity;
        } catch (final ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnCompleteListener");
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.layout_search_dialog, null);
        // Retaining the instance keeps the fragment, its open document and its results across
        // configuration changes; onDestroyView checks this flag.
        setRetainInstance(true);

        searchRelativeLayout = (RelativeLayout) view.findViewById(R.id.searchRelativeLayout);
        searchListView = (ListView) view.findViewById(R.id.searchListView);
        serchEditeText = (EditText) view.findViewById(R.id.searchEditText);
        noResults = (TextView) view.findViewById(R.id.noResultsTextView);

        Button cancelButton = (Button) view.findViewById(R.id.cancelButton);
        Button cleanSearchButton = (Button)  view.findViewById(R.id.cleanSearchButton);

        final SearchTextWatcher searchTextWatcher = new SearchTextWatcher(serchEditeText,cleanSearchButton);

        // searchAdapter is built in onCreate, which runs before onCreateView.
        searchListView.setAdapter(searchAdapter);
        setListnerListview();

        serchEditeText.addTextChangedListener(searchTextWatcher);

        serchEditeText.requestFocus();

        serchEditeText.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // An empty query skips the search, but the keyboard is still hidden below.
                    if(serchEditeText.getText().toString() != null && serchEditeText.getText().toString().length() > 0) {
                        if(m_doc != null) {
                            // Each new search replaces the previous results in the same list.
                            resultList.clear();
                            noResults.setVisibility(View.GONE);
                            // Pages are scanned in order and each one is closed before the next,
                            // so results are listed by page and then by match order within a page.
                            // ObjsStart prepares the page text so its characters can be counted
                            // and read.
                            for (int i = 0; i < m_doc.GetPageCount(); i++) {
                                Page page = m_doc.GetPage(i);
                                page.ObjsStart();
                                Page.Finder mFinder = page.FindOpen(serchEditeText.getText().toString(), false, false);
                                // A null finder makes the page contribute no results.
                                if (mFinder != null) {
                                    int size = mFinder.GetCount();
                                    for (int j = 0; j < size; j++) {
                                        int posFirstChar = mFinder.GetFirstChar(j);
                                        int endIndex =0;
                                        int startIndex = 0;
                                        // The snippet ends 100 characters after the match, capped
                                        // at the page's last character. A match at 40 on a
                                        // 500-character page ends at 140, while a match at 450
                                        // ends at 499.
                                        if(posFirstChar+100 < page.ObjsGetCharCount()) {
                                            endIndex = posFirstChar+100;
                                        }else {
                                            endIndex = page.ObjsGetCharCount() - 1;
                                        }
                                        String allPage = page.ObjsGetString(0,page.ObjsGetCharCount()-1);

                                        // Walk back to the start of the word containing the match
                                        for(int k = posFirstChar; k>=0; k--) {
                                            // Walking back from the match, the snippet starts just
                                            // after the nearest space or newline, or at 0 if none
                                            // is found. A match at 57 with a space at 52 starts at
                                            // 53.
                                            if(k == 0) {
                                                startIndex = k; break;
                                            }
                                            if(page.ObjsGetString(k,k+1).equals(" ")) {
                                                startIndex = k+1; break;
                                            }
                                            if(page.ObjsGetString(k,k+1).equals("\n")) {
                                                startIndex = k+1; break;
                                            }
                                        }

                                        String results = page.ObjsGetString(startIndex,endIndex);

                                        // Line breaks and their "!" markers are removed so the
                                        // snippet reads as one line. The longer pattern goes first
                                        // so the shorter replacements don't break it apart.
                                        results = results.replace("\r\n!\r\n","");
                                        results = results.replace("!\r\n","");
                                        results = results.replace("\r\n","");
                                        results = results.replace("!\n","");

                                        // Declare Search result Object
                                        SearchResult searchResult = new SearchResult(results,i,posFirstChar,serchEditeText.getText().toString().length());

                                        resultList.add(searchResult);
                                        // Notifying inside the loop refreshes the list after every
                                        // single hit.
                                        searchAdapter.notifyDataSetChanged();
                                    }
                                    mFinder.Close();
                                }
                                page.Close();
                            }
                            // The no-results message is shown only after every page has been
                            // scanned without a hit.
                            if(resultList.size() == 0) {
                                noResults.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    // The keyboard is hidden after Enter whether or not a search ran. Returning
                    // true consumes the key, so the field doesn't receive it.
                    InputMethodManager mgr =  (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    mgr.hideSoftInputFromWindow(serchEditeText.getWindowToken(), 0);
                    return true;
                }
                // All other keys get the field's normal handling.
                return false;
            }
        });
        // The clean button starts hidden; SearchTextWatcher shows it once text is entered.
        cleanSearchButton.setVisibility(View.GONE);

        cleanSearchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the text fires the watcher, which hides this button again. The list is
                // emptied in place, so the adapter stays bound to it.
                serchEditeText.setText("");
                resultList.removeAll(resultList);
                searchAdapter.notifyDataSetChanged();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SearchDialog.this.dismiss();
            }
        });

        return view;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A restored state brings back the saved path, password and results. A fresh start keeps
        // the fields set before creation and begins with an empty list.
        if(savedInstanceState != null) {
            if(savedInstanceState.getString("path_file").length() > 0) {
                path_file = savedInstanceState.getString("path_file");
            }
            if(savedInstanceState.getString("password") != null) {
                password = savedInstanceState.getString("password");
            }

            if(savedInstanceState.getParcelableArrayList("resultList") != null) {
                resultList = savedInstanceState.getParcelableArrayList("resultList");
            }else {
                // Result element search
                resultList = new ArrayList<SearchResult>(1);
            }
        }else {
            // Result element search
            resultList = new ArrayList<SearchResult>(1);
        }
        // Initialization SearchAdapter
        searchAdapter = new SearchAdapter(context,resultList);
        // The document is opened on every onCreate with the current path and password. The search
        // handler only checks that m_doc is not null before using it.
        m_doc = new Document();
        m_doc.Open(path_file,password);
    }

    @Override
    public void onStart() {
        super.onStart();


    }

    @Override
    public void onDestroy() {
        // Closes the document opened in onCreate. Because the instance is retained, this runs when
        // the fragment is finally destroyed, not on each configuration change.
        m_doc.Close();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {

        Dialog dialog = getDialog();

        // Keep the retained dialog from being dismissed together with its view
        if (dialog != null && getRetainInstance()) {
            // Clearing the dismiss message stops the retained dialog from sending it when its view
            // is torn down.
            dialog.setDismissMessage(null);
        }

        super.onDestroyView();
    }

    /**
     * Reports the selected search result to the listener and closes the dialog.
     */

    private void setListnerListview() {

        // Any tap on a row closes the dialog. Before that, the row's page, first-character index
        // and query length are handed to the host.
        searchListView.setOnItemClickListener(new ListView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                if(resultList.size() >= position) {
                    SearchDialog.this.mListener.onComplete(resultList.get(position).page, resultList.get(position).posFirstChar,resultList.get(position).textlen);
                }
                SearchDialog.this.dismiss();
            }
        });
    }

    /**
     * SearchTextWatcher class
     * Listening for a change edittext
     *
     **/
    private class SearchTextWatcher implements TextWatcher {

        /**
         * These are the same field and clean button the dialog created; the watcher keeps its own
         * references to them.
         */
        public EditText serchEditeText = null;
        public Button cleanButton = null;

        public SearchTextWatcher(EditText serchEditeText, Button cleanButton) {
            super();
            this.cleanButton = cleanButton;
            this.serchEditeText = serchEditeText;
        }

        public void afterTextChanged(Editable s) {

        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Show the clean button only while there is text
            if(serchEditeText.getText().length() > 0) {
                this.cleanButton.setVisibility(View.VISIBLE);
            }else {
                this.cleanButton.setVisibility(View.GONE);
            }
        }

    }
}
