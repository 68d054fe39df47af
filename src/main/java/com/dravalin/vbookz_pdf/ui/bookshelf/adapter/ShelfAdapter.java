/*
 * Adapts the book list to rows of a list view, where each row is one shelf holding countInLine
 * books. The row count is padded up to countShelf, so the screen always shows at least that many
 * shelves, even partly empty. Each row is rebuilt on every getView call as a fresh inner layout
 * that is indented to center the books. Tapping a book opens it, or opens settings for the
 * placeholder; a long press calls getAllViewBook on the activity.
 */
package com.dravalin.vbookz_pdf.ui.bookshelf.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.dravalin.vbookz_pdf.R;
import com.dravalin.vbookz_pdf.ui.bookshelf.BookshelfActivity;
import com.dravalin.vbookz_pdf.ui.bookshelf.book.Book;
import com.dravalin.vbookz_pdf.ui.bookshelf.view.BookView;

import java.util.ArrayList;

public class ShelfAdapter extends BaseAdapter {

    private static final String LOG_TAG = ShelfAdapter.class.getSimpleName();

    private BookshelfActivity activity = null;
    private ArrayList<Book> books = null;
    private int countInLine = 0;
    private float displaySize = 0;
    private float leftMargin = 0;
    private float sizeBook = 0;
    private float sizeInterval = 0;
    private float sizeShelf = 0;
    private int countShelf = 0;

    public ShelfAdapter(BookshelfActivity activity, ArrayList<Book> books, int countInLine, float displaySize, int countShelf) {
        this.activity = activity;
        this.books = books;
        this.countInLine = countInLine;
        this.displaySize = displaySize;
        this.countShelf = countShelf;
        this.sizeBook = activity.getResources().getDimension(R.dimen.size_book);
        this.sizeInterval = activity.getResources().getDimension(R.dimen.size_interval);
        // Centers one full shelf. For example, with sizeBook 200, sizeInterval 40, countInLine 3
        // and displaySize 1000, the shelf width is 3*200 + 2*40 = 680, so leftMargin = (1000 -
        // 680) / 2 = 160.
        this.leftMargin = (this.displaySize - (this.sizeBook * this.countInLine + this.sizeInterval * (this.countInLine - 1))) / 2;
    }

    @Override
    public int getCount() {
        // Returns max(ceil(size / countInLine), countShelf), and 0 for a null or empty list;
        // countInLine must not be 0. With 7 books, 3 per shelf and countShelf 4, the result is 4;
        // with 14 books it is 14/3 + 1 = 5; with 12 books it is 4.
        if (books == null || books.size() == 0) {
            return 0;
        } else if (books.size() % countInLine > 0) {
            if ((books.size() / countInLine) >= countShelf) {
                return (books.size() / countInLine) + 1;
            } else {
                return countShelf;
            }
        } else {
            if ((books.size() / countInLine) > countShelf) {
                return (books.size() / countInLine);
            } else {
                return countShelf;
            }
        }
    }

    @Override
    public Object getItem(int position) {
        // Rows are not backed by single items, so no item is returned.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.layout_line_bookshalf, null);
            viewHolder = new ViewHolder();
            viewHolder.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.shelfLineRelativeLayoutTop);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // A recycled row may still hold another shelf's books, so it is emptied before it is
        // refilled.
        viewHolder.relativeLayout.removeAllViews();
        // A new inner layout carries leftMargin; the books are positioned inside it.
        RelativeLayout relativeLayout = new RelativeLayout(activity);
        RelativeLayout.LayoutParams lpRelativeLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        lpRelativeLayout.setMargins((int) leftMargin, 0, 0, 0);
        relativeLayout.setLayoutParams(lpRelativeLayout);

        int column = 0;
        // Row position covers book indices position*countInLine up to the next countInLine-1.
        // Padding rows past the end of the list stay empty through the check below.
        for (int i = (position * countInLine); i < (countInLine * position) + countInLine; i++) {
            if (i < books.size()) {
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

                // The index is copied into a final local so the click listener can use it.
                final int currentPosition = i;
                BookView bookView = new BookView(activity);
                // position is written back into the Book each time it is bound, so it holds its
                // current list index.
                books.get(i).position = i;
                bookView.setSetings(books.get(i));
                bookView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // settings is read from the list when the click happens, not when the row
                        // is bound.
                        if (books.get(currentPosition).settings == 1) {
                            activity.openSettingsBook();
                        } else {
                            activity.OpenBook(v, currentPosition);
                        }
                    }
                });
                bookView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        activity.getAllViewBook();
                        return true;
                    }
                });
                // Each book sits column*(sizeBook+sizeInterval) from the row start. With the numbers
                // above, the second book is at 240.
                lp.setMargins((int) ((sizeBook + sizeInterval) * column), 0, 0, 0);
                bookView.setLayoutParams(lp);
                relativeLayout.addView(bookView);
                column++;
            }
        }
        viewHolder.relativeLayout.addView(relativeLayout);

        return convertView;
    }

    private class ViewHolder {
        RelativeLayout relativeLayout;
    }

}
