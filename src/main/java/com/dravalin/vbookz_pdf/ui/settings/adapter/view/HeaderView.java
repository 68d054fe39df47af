/*
 * A section header row that inflates its layout into itself and shows one title. The two-argument
 * constructor runs the one-argument one first, so titleView is found before setTitle uses it.
 * setTitle hides the text with INVISIBLE for null and shows it otherwise.
 */
package com.dravalin.vbookz_pdf.ui.settings.adapter.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.dravalin.vbookz_pdf.R;

public class HeaderView extends ItemView {

    private TextView titleView = null;

    public HeaderView(Context context) {
        super(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        if(inflater != null) {
            inflater.inflate(R.layout.layout_settings_header_view, this);
        }

        titleView = (TextView) findViewById(R.id.titleView);
    }

    public HeaderView(Context context, String title) {
        this(context);
        setTitle(title);
    }

    public void setTitle(String title) {
        if(title == null) {
            titleView.setVisibility(INVISIBLE);
        }else {
            titleView.setVisibility(VISIBLE);
            titleView.setText(title);
        }
    }
}
