/*
 * Builds a fixed settings list of header and checkbox-cell items from four integer values and
 * binds it to a list view. The constructor calls createItems. It maps values 0 and 1 to one cell
 * each and turns values 2 and 3 into a pair of opposite cells each. getView reuses a recycled row
 * only when it is the view class the item needs, otherwise it builds a HeaderView or CellView.
 * Headers report as disabled, so only cells respond to taps.
 */
package com.dravalin.vbookz_pdf.ui.settings.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dravalin.vbookz_pdf.R;
import com.dravalin.vbookz_pdf.ui.settings.adapter.model.CellItem;
import com.dravalin.vbookz_pdf.ui.settings.adapter.model.HeaderItem;
import com.dravalin.vbookz_pdf.ui.settings.adapter.model.Item;
import com.dravalin.vbookz_pdf.ui.settings.adapter.view.CellView;
import com.dravalin.vbookz_pdf.ui.settings.adapter.view.HeaderView;
import com.dravalin.vbookz_pdf.ui.settings.adapter.view.ItemView;

import java.util.ArrayList;
import java.util.List;

public class SettingsAdapter extends BaseAdapter {
    private static final String LOG_TAG = SettingsAdapter.class.getSimpleName();

    private Context context = null;
    private List<Item> items = null;
    private ArrayList<Integer> settingsParam = null;

    public SettingsAdapter(Context context, ArrayList<Integer> values) {
        this.context = context;
        this.settingsParam = values;
        createItems(settingsParam);
    }


    /**
     * Each pair of choice cells takes its states from one value. With voice type 0 the male cell
     * gets 0 and the female cell gets 1 - 0 = 1, so one of the two is checked when the value is 0
     * or 1. Cells built with only a title carry a null state, which hides their checkbox. The list
     * ends up with thirteen items; the capacity of 5 is only a sizing hint.
     */
    public void createItems(ArrayList<Integer> values) {
        // initialize items array
        items = new ArrayList<>(5);
        // add header
        items.add(new HeaderItem(getString(R.string.general)));
        items.add(new CellItem(getString(R.string.background_music), values.get(0)));
        items.add(new CellItem(getString(R.string.enable_sleep), values.get(1)));
        items.add(new HeaderItem(getString(R.string.voice_type)));
        items.add(new CellItem(getString(R.string.male), values.get(2) + 0));
        items.add(new CellItem(getString(R.string.female), 1 - values.get(2)));
        items.add(new HeaderItem(getString(R.string.magnifying_glass_header)));
        items.add(new CellItem(getString(R.string.magnifying_glass), values.get(3) + 0));
        items.add(new CellItem(getString(R.string.yellow_marker), 1 - values.get(3)));
        items.add(new HeaderItem(""));
        items.add(new CellItem(getString(R.string.email_support)));
        items.add(new CellItem(getString(R.string.about)));
        items.add(new HeaderItem(""));
    }

    private String getString(int resId) {
        return context.getString(resId);
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Item getItem(int position) {
        return items != null ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // A null item counts as enabled. Headers return false, so the list does not treat them as
        // clickable.
        Item item = getItem(position);
        return (item == null || !item.isHeader());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ItemView itemView = null;

        Item settingsItem = getItem(position);
        // getItem yields null only when items was never built.
        if(settingsItem == null)
            throw new NullPointerException("Item can't be null.");

        // set data to view
        if(settingsItem.isHeader()) {

            HeaderItem headerItem = (HeaderItem) settingsItem;

            // A recycled row of the other kind cannot show a header, so it is dropped and a fresh
            // HeaderView is built.
            if (!(convertView instanceof HeaderView)) {
                convertView = null;
            }

            // A reused HeaderView still shows its old title, so the title is set again after
            // either branch.
            if (convertView != null) {
                itemView = (HeaderView) convertView;
            } else {
                itemView = new HeaderView(context, headerItem.getTitle());
            }
            ((HeaderView) itemView).setTitle(headerItem.getTitle());

        } else {

            CellItem cellItem = (CellItem) settingsItem;

            // A reused CellView still shows the previous item's title and checkbox, so both are
            // set again after this choice.
            if (!(convertView instanceof CellView)) {
                convertView = null;
            }

            if (convertView != null) {
                itemView = (CellView) convertView;
            } else {
                itemView = new CellView(context, cellItem);
            }
            ((CellView) itemView).setTitle(cellItem.getTitle());
            ((CellView) itemView).setStateCheckbox(cellItem.getStateCheckbox());
        }

        return itemView;
    }
}
