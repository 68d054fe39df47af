// Stand-in for the Radaee PDF engine library's reader views, which can't be had here.
package com.radaee.view;

/** Holder of the thumbnail listener; the strip itself is com.radaee.util.PDFThumbView. */
public class PDFViewThumb {
    public interface PDFThumbListener {
        void OnPageClicked(int pageno);
    }
}
