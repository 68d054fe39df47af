/*
 * Binds a list of search results to list rows, each showing a page label and the matching text.
 * getCount reports the list size. getView either inflates layout_search_item and caches its two
 * text views in a holder stored as the view's tag, or reuses a recycled view and reads that holder
 * back. The list is held by reference, so changes the caller makes to it show on the next redraw.
 */
package com.dravalin.vbookz_pdf.ui.search.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravalin.vbookz_pdf.R;
import com.dravalin.vbookz_pdf.ui.search.SearchResult;

import java.util.List;

public class SearchAdapter extends BaseAdapter {
    private final Context context;
    private final List<SearchResult> resultList;
    private static final String LOG_TAG = SearchAdapter.class.getSimpleName();

    public SearchAdapter(Context context, List<SearchResult> resultList) {
        this.resultList = resultList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return resultList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View recyclableView, ViewGroup parent) {
        View view = null;
        SearchInfoHolder infoHolder = null;

        // A null recyclable view means there is no spare row to reuse, so a new row is built. A
        // reused row is expected to carry a SearchInfoHolder as its tag, as the rows built here
        // do.
        if(recyclableView == null) {
            // inflate view from layout
            view = View.inflate(context, R.layout.layout_search_item, null);

            // create search info holder for efficiency
            infoHolder = new SearchInfoHolder();
            infoHolder.page = (TextView) view.findViewById(R.id.pageTextView);
            infoHolder.searchText = (TextView) view.findViewById(R.id.searchTextView);

            // set holder to view
            view.setTag(infoHolder);
        } else {
            // reuse already inflated view and reference the holder
            view = recyclableView;
            infoHolder = (SearchInfoHolder) view.getTag();
        }

        // set values to container
        if(resultList.size() > 0) {
            // show page number + 1 because 0 is the first
            String pageText = "Page " + String.valueOf(resultList.get(position).page + 1);
            // Stored page indexes start at zero, so a result on page 4 is labelled Page 5.
            infoHolder.page.setText(pageText);
            infoHolder.searchText.setText(resultList.get(position).searchText);
        } else {
            infoHolder.page.setText("");
            infoHolder.searchText.setText("");
        }

        // return the view
        return view;
    }

    /**
     * Keeps the row's two text views so that binding a reused row skips the findViewById lookups.
     */
    static class SearchInfoHolder {
        TextView page;
        TextView searchText;
    }
}
