/*
 * A settings row that inflates a title-and-checkbox layout into itself and then shows the given
 * item's title and state. The adapter calls setTitle and setStateCheckbox again when it reuses the
 * view for another item. getCheckBox exposes the checkbox to callers.
 */
package com.dravalin.vbookz_pdf.ui.settings.adapter.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dravalin.vbookz_pdf.R;
import com.dravalin.vbookz_pdf.ui.settings.adapter.model.CellItem;

/**
 * View of table with checkbox
 */
public class CellView extends ItemView {

    private TextView titleView = null;
    private CheckBox checkBox = null;

    public CellView(Context context, CellItem item) {
        super(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        if(inflater != null) {
            inflater.inflate(R.layout.layout_settings_cell_view, this);
        }

        checkBox = (CheckBox) findViewById(R.id.checkBox);
        titleView = (TextView) findViewById(R.id.titleView);

        setTitle(item.getTitle());
        if(item.getStateCheckbox() != null) {
            checkBox.setChecked(1 == item.getStateCheckbox() ? true : false);
        }else {
            checkBox.setVisibility(GONE);
        }
    }
    /**
     * Only a state of exactly 1 checks the box; 0 or any other value leaves it unchecked. Null
     * hides the box with GONE, so it takes no space.
     */
    public void setStateCheckbox(Integer stateCheckbox) {
        if(stateCheckbox != null) {
            checkBox.setVisibility(VISIBLE);
            checkBox.setChecked(1 == stateCheckbox ? true : false);
        }else{
            checkBox.setVisibility(GONE);
        }
    }

    public void setTitle(String title) {
        // A null title hides the text with INVISIBLE, which keeps its space in the layout.
        if(title == null) {
            titleView.setVisibility(INVISIBLE);
        }else {
            titleView.setVisibility(VISIBLE);
            titleView.setText(title);
        }
    }

    public CheckBox getCheckBox(){
        return checkBox;
    }
}
