// Stand-in for the Radaee PDF engine library's reader views, which can't be had here.
package com.radaee.view;

import android.util.DisplayMetrics;
import android.view.View;

import com.radaee.pdf.Document;

/**
 * Page geometry of a reader showing one page at a time: the page is scaled to fit the whole view,
 * centred horizontally and aligned to the top. There is no scrolling. Before layout the display size is used.
 */
public class PDFView {
    private final View owner;
    public Document doc;
    public int cur;

    public PDFView(View owner) {
        this.owner = owner;
    }

    /** Position on a page, in PDF points. */
    public static class PDFPos {
        public int pageno;
        public float x, y;
    }

    private float viewW() {
        DisplayMetrics dm = owner.getResources().getDisplayMetrics();
        return owner.getWidth() > 0 ? owner.getWidth() : dm.widthPixels;
    }

    private float viewH() {
        DisplayMetrics dm = owner.getResources().getDisplayMetrics();
        return owner.getWidth() > 0 ? owner.getHeight() : dm.heightPixels;
    }

    /** Pixels per PDF point for page n. */
    public float scale(int n) {
        return Math.min(viewW() / doc.GetPageWidth(n), viewH() / doc.GetPageHeight(n));
    }

    /** Left of page n in the view. */
    public float left(int n) {
        return (viewW() - doc.GetPageWidth(n) * scale(n)) / 2;
    }

    /** The shown page's point under view point (x, y), null when outside it. */
    public PDFPos vGetPos(int x, int y) {
        if (doc == null) return null;
        float s = scale(cur), w = doc.GetPageWidth(cur), h = doc.GetPageHeight(cur);
        PDFPos pos = new PDFPos();
        pos.pageno = cur;
        pos.x = (x - left(cur)) / s;
        pos.y = h - y / s;
        return pos.x < 0 || pos.x > w || pos.y < 0 || pos.y > h ? null : pos;
    }

    /** Null when no document is open. */
    public PDFVPage vGetPage(int n) {
        return doc == null ? null : new PDFVPage(this, n);
    }

    public int vGetX() {
        return 0;
    }

    public int vGetY() {
        return 0;
    }
}
