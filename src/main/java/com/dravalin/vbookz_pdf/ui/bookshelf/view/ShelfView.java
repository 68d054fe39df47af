/*
 * Inflates one horizontal shelf line into a RelativeLayout and exposes its top and bottom strips
 * as public fields for other code to fill.
 */
package com.dravalin.vbookz_pdf.ui.bookshelf.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.dravalin.vbookz_pdf.R;

/**
 * Provides a view of the shelf in the bookcase.
 */

public class ShelfView extends RelativeLayout{

    private static final String LOG_TAG = BookView.class.getSimpleName();

    public RelativeLayout relativeLayout_top = null;
    public RelativeLayout relativeLayout_bot = null;

    /**
     * Constructor
     *
     * @param context The context for this view
     */

    public ShelfView(Context context) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);

        // The strip fields are set only when an inflater was obtained; otherwise both stay null.
        if (inflater != null) {
            inflater.inflate(R.layout.layout_line_bookshalf, this);

            relativeLayout_top = (RelativeLayout) findViewById(R.id.shelfLineRelativeLayoutTop);
            relativeLayout_bot = (RelativeLayout) findViewById(R.id.shelfLineRelativeLayoutBot);
        }
    }

}
