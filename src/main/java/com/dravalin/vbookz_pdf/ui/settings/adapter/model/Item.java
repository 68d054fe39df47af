/*
 * Lets the settings adapter tell header entries from checkbox cells.
 */
package com.dravalin.vbookz_pdf.ui.settings.adapter.model;

public interface Item {

    public boolean isHeader();
}
