package com.dravalin.vbookz_pdf.ui.settings.adapter.view;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * Common base, so SettingsAdapter can return header and cell rows as one type.
 */
public class ItemView extends LinearLayout {

    /**
     * @param context of current state of application/object
     */
    public ItemView(Context context) {
        super(context);
    }

}
