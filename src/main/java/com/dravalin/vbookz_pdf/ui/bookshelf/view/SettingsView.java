package com.dravalin.vbookz_pdf.ui.bookshelf.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dravalin.vbookz_pdf.R;

/**
 * Provides a view for settings
*/

public class SettingsView extends RelativeLayout {
    private ImageView coverImageView = null;

    /**
     * Constructor
     *
     * @param context The context for this view
     */

    public SettingsView(Context context) {
        // Inflates the settings tile layout straight into this view. Nothing is added if no
        // inflater is found.
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        if (inflater != null) {
            inflater.inflate(R.layout.layout_settings_item, this);
        }
    }

}
