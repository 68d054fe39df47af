/*
 * One table-of-contents row: title, target page index and nesting level.
 */
package com.dravalin.vbookz_pdf.ui.toc;

public class TOCOutline {
    public String title = null;
    public int page = 0;
    public int sub_title = 0;

    public TOCOutline() {

    }
}
