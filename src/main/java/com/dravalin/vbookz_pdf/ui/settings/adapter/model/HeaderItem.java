package com.dravalin.vbookz_pdf.ui.settings.adapter.model;

/**
 * Section header of the settings list, holding only its title.
 */
public class HeaderItem implements Item {

    private String title = null;

    public HeaderItem(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public boolean isHeader() {
        return true;
    }
}
