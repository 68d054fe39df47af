/*
 * Supplies one list row per outline entry, showing its title and its 1-based page number. Tapping
 * a title stores the entry's page as the book's current page through VBookzDB. It then closes the
 * owning TOCActivity with result code 6 and a "changePage" extra, the same result a page thumbnail
 * gives.
 */
package com.dravalin.vbookz_pdf.ui.toc.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravalin.vbookz_pdf.R;
import com.dravalin.vbookz_pdf.ui.bookshelf.book.Book;
import com.dravalin.vbookz_pdf.ui.toc.TOCActivity;
import com.dravalin.vbookz_pdf.ui.toc.TOCOutline;
import com.dravalin.vbookz_pdf.utils.VBookzDB;

import java.util.ArrayList;

public class TOCAdapter extends BaseAdapter {

    private static final String LOG_TAG = TOCAdapter.class.getSimpleName();

    private Context context = null;
    private Book book = null;
    private VBookzDB vBookzDB = null;
    private ArrayList<TOCOutline> tocOutlines = null;
    private TOCActivity tocActivity = null;

    public TOCAdapter(Context context, ArrayList<TOCOutline> tocOutlines, Book book, VBookzDB vBookzDB, TOCActivity tocActivity) {
        this.context = context;
        this.book = book;
        this.vBookzDB = vBookzDB;
        this.tocOutlines = tocOutlines;
        this.tocActivity = tocActivity;
    }

    @Override
    public int getCount() {
        // One row per entry in the list passed in; TOCActivity always passes a list, which is
        // empty when the PDF has no outline entry with a usable destination.
        return tocOutlines.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int postion) {
        return postion;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // Rows inflated once keep their views in a ViewHolder tag, and recycled rows reuse them.
        if(convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_toc_toc_item, null);
            viewHolder = new ViewHolder();
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.titleView);
            viewHolder.subtitleView = (TextView) convertView.findViewById(R.id.subtitleView);
            viewHolder.tocRelativeLayout = (RelativeLayout) convertView.findViewById(R.id.tocRelativeLayout);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.titleView.setText(tocOutlines.get(position).title);
        // Outline pages are 0-based, so an entry pointing at page index 4 shows "5".
        viewHolder.subtitleView.setText(Integer.toString(tocOutlines.get(position).page+1));
        // tapping an outline entry jumps the book to its page
        viewHolder.titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the entry by the captured position at click time; since the listener is
                // replaced on every bind, a recycled row always uses its current entry. Only the
                // title text responds to taps, not the page number.
                book.currentPage = tocOutlines.get(position).page;
                vBookzDB.updateItemDb(book);
                Intent value = new Intent();
                value.putExtra("changePage", "");
                tocActivity.setResult(6, value);
                tocActivity.finish();
            }
        });
        return convertView;
    }

    private class ViewHolder {

        TextView titleView;
        TextView subtitleView;
        RelativeLayout tocRelativeLayout;
    }
}
