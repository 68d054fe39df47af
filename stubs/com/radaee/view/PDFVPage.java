// Stand-in for the Radaee PDF engine library's reader views, which can't be had here.
package com.radaee.view;

/** Placement of one page in a PDFView: PDF points to pixels on the page, and the page's place in the view. */
public class PDFVPage {
    private final PDFView view;
    private final int n;

    PDFVPage(PDFView view, int n) {
        this.view = view;
        this.n = n;
    }

    public float ToDIBX(float x) {
        return x * view.scale(n);
    }

    /** Top of the page is 0. */
    public float ToDIBY(float y) {
        return (view.doc.GetPageHeight(n) - y) * view.scale(n);
    }

    public float GetVX(float scrollX) {
        return view.left(n) - scrollX;
    }

    public float GetVY(float scrollY) {
        return -scrollY;
    }
}
