/*
 * Supplies one row per Language in the given list, in list order, inflating layout_language_item
 * and filling its flag image and title from the language's resource ids. The list is held by
 * reference, so a caller that changes it must notify the adapter; positions double as item ids.
 */
package com.dravalin.vbookz_pdf.data.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravalin.vbookz_pdf.R;
import com.dravalin.vbookz_pdf.data.model.Language;

import java.util.List;

/**
 * Rows of the language dialog, one per language in list order, each with its flag and name.
 */
public class LanguageAdapter extends BaseAdapter {

    private Context context = null;
    private List<Language> languages = null;

    public LanguageAdapter(Context context, List<Language> languages) {
        this.context = context;
        this.languages = languages;
    }

    @Override
    public int getCount() {
        return languages.size();
    }

    @Override
    public Language getItem(int position) {
        return languages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when no recycled row is passed in; a recycled row is refilled below, so
        // both views are reset on every row.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_language_item, parent, false);
        }
        Language language = languages.get(position);
        ((ImageView) convertView.findViewById(R.id.flagImageView)).setImageResource(language.getFlagResourceId());
        ((TextView) convertView.findViewById(R.id.titleView)).setText(language.getNameResourceId());
        return convertView;
    }
}
