/*
 * Builds one book tile for the bookshelf by inflating a layout into a RelativeLayout and keeping
 * its child views in fields the shelf code can reach directly. setSetings then decides, from the
 * Book passed in, whether the tile shows only a settings icon or the cover images. Equality and
 * hashing depend only on position, so tiles are compared by their slot on the shelf. A long press
 * hands control back to the owning BookshelfActivity.
 */
package com.dravalin.vbookz_pdf.ui.bookshelf.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dravalin.vbookz_pdf.R;
import com.dravalin.vbookz_pdf.ui.bookshelf.BookshelfActivity;
import com.dravalin.vbookz_pdf.ui.bookshelf.book.Book;

/**
 * Provides a view of the book in the bookcase. Also provides interface for
 * click callbacks on this view.
 */

public class BookView extends RelativeLayout
        implements View.OnClickListener, View.OnLongClickListener {

    private static final String LOG_TAG = BookView.class.getSimpleName();

    private ImageView imageSettings = null;

    public RelativeLayout imageViewCover = null;
    public ImageView imageViewDefaultCover = null;
    private RelativeLayout shadowCoverRelativeLayout = null;
    /**
     * Kept so that onLongClick can call back into the shelf activity that created this tile.
     */
    private BookshelfActivity activity = null;
    public ImageView imageViewDefaultLockCover = null;

    public RelativeLayout deleteButton = null;
    public int height = 0;
    public int position = 0;

    public Book book = null;

    /**
     * Constructor
     *
     * @param context The context for this view
     */

    public BookView(BookshelfActivity context) {
        super(context);
        activity = context;
        LayoutInflater inflater = LayoutInflater.from(context);

        // Child views are looked up only if an inflater was obtained; otherwise every view field
        // stays null.
        if (inflater != null) {
            inflater.inflate(R.layout.layout_book_item, this);

            imageViewDefaultLockCover = (ImageView) findViewById(R.id.imageViewDefaultLockCover);
            imageSettings = (ImageView) findViewById(R.id.imageSettings);
            imageViewDefaultCover = (ImageView) findViewById(R.id.imageViewDefaultCover);
            shadowCoverRelativeLayout = (RelativeLayout) findViewById(R.id.shadowCoverRelativeLayout);
            imageViewCover = (RelativeLayout) findViewById(R.id.imageViewCover);

            deleteButton = (RelativeLayout) findViewById(R.id.deleteButton);
            deleteButton.setVisibility(View.GONE);

        }
    }

    /**
     * Two tiles are equal when they share the same position, whichever Book they show; tiles at
     * position 3 holding different books compare equal.
     */
    @Override
    public boolean equals(Object o) {
        boolean result = true;

        if (this == o) {
            result = true;
        } else if (!(o instanceof BookView)) {
            result = false;
        } else {
            BookView anotherinstance = (BookView) o;
            if (this.position != anotherinstance.position) {
                result = false;
            }
        }

        return result;
    }

    /**
     * Returns position so that hashing agrees with equals: equal tiles share a position and
     * therefore a hash code.
     */
    @Override
    public int hashCode() {
        return this.position;
    }

    /**
     * Sets the settings
     *
     */

    public void setSetings(Book book) {
        this.book = book;
        // A settings value of 1 makes this a settings tile, so all four cover views are hidden and
        // only the settings icon stays. Any other value hides the settings icon and shows the
        // cover. The lock placeholder is hidden only when a cover bitmap exists.
        if(book.settings == 1) {
            imageViewCover.setVisibility(View.GONE);
            imageViewDefaultCover.setVisibility(View.GONE);
            shadowCoverRelativeLayout.setVisibility(View.GONE);
            imageViewDefaultLockCover.setVisibility(View.GONE);
        }else {
            imageSettings.setVisibility(View.GONE);
            if(book.coverBitmap != null) {
                imageViewDefaultLockCover.setVisibility(View.GONE);
            }
            imageViewDefaultCover.setImageBitmap(book.coverBitmap);
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean onLongClick(View v) {
        // Returning true consumes the long press, so no click follows it.
        activity.getAllViewBook();
        return true;
    }

    public Book getBook() {
        return book;
    }

    public void setBook(Book book) {
        this.book = book;
    }

}
