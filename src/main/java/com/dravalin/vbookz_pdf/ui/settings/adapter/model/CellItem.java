/*
 * Carries one settings row's title and an optional checkbox state, where null means the row has no
 * checkbox. The title-only constructor leaves the state null. isHeader always returns false, so
 * the adapter treats every instance as a selectable cell.
 */
package com.dravalin.vbookz_pdf.ui.settings.adapter.model;

/**
 * Entiy class as data delivery from adapter to the view.
 */
public class CellItem implements Item {

    private Integer stateCheckbox= null;
    private String title = null;

    public CellItem(String title) {
        this.title = title;
    }

    public CellItem(String title, Integer state){
        this.stateCheckbox = state;
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public Integer getStateCheckbox(){
        return stateCheckbox;
    }

    @Override
    public boolean isHeader() {
        return false;
    }

    @Override
    public String toString() {
        return "CellItem{" +
                "title='" + title + '\'' +
                '}';
    }
}
