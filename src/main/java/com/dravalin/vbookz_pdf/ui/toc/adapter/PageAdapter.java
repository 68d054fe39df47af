/*
 * Supplies one grid cell per page of the book, each with a 1-based page label and a thumbnail
 * drawn by ImageLoader from the book's file with the document password. Tapping a thumbnail stores
 * that page as the book's current page through VBookzDB. It then closes the owning TOCActivity
 * with result code 6 and a "changePage" extra.
 */
package com.dravalin.vbookz_pdf.ui.toc.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravalin.vbookz_pdf.R;
import com.dravalin.vbookz_pdf.ui.bookshelf.book.Book;
import com.dravalin.vbookz_pdf.ui.toc.TOCActivity;
import com.dravalin.vbookz_pdf.utils.BitmapBook;
import com.dravalin.vbookz_pdf.utils.VBookzDB;
import com.dravalin.vbookz_pdf.utils.lazy.ImageLoader;

public class PageAdapter extends BaseAdapter {

    private static final String LOG_TAG = PageAdapter.class.getCanonicalName();

    private Context context = null;
    private Book book = null;
    private VBookzDB vBookzDB = null;
    private int pages = 0;
    private BitmapBook bitmapBook = null;
    private ImageLoader imageLoader = null;
    private TOCActivity tocActivity = null;
    private String password = null;

    public PageAdapter(Context context, int pages, Book book, VBookzDB vBookzDB, TOCActivity tocActivity, String password) {
        this.context = context;
        this.book = book;
        this.vBookzDB = vBookzDB;
        this.pages = pages;
        imageLoader = new ImageLoader(context);
        this.tocActivity = tocActivity;
        this.password = password;
    }

    @Override
    public int getCount() {
        // One cell per page; the count is fixed at construction.
        return pages;
    }

    @Override
    public Object getItem(int position) {
        // There are no item objects; each cell is built from its position alone.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        // Recycled cells reuse the ViewHolder stored in their tag, so findViewById runs only when
        // a cell is first inflated.
        if(convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_toc_page_item, null);
            holder = new ViewHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.wpmTextView);
            holder.imageView = (ImageView) convertView.findViewById(R.id.pageImageView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Positions start at 0, so the third cell (position 2) is labelled "3" and loads page
        // index 2.
        holder.textView.setText(Integer.toString(position+1));
        imageLoader.DisplayImage(book.getFindingFile(), position, holder.imageView, password);

        // tapping a page thumbnail jumps the book to that page
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is set again on every bind, so a recycled cell jumps to its current
                // position rather than the one it was first built for.
                book.currentPage = position;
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

        ImageView imageView;
        TextView textView;
    }
}
