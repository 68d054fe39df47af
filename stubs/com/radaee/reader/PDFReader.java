// Stand-in for the Radaee PDF engine library's reader view, which can't be had here.
package com.radaee.reader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.radaee.pdf.Document;
import com.radaee.pdf.Matrix;
import com.radaee.pdf.Page;
import com.radaee.view.PDFVPage;
import com.radaee.view.PDFView;

/**
 * Shows one page of a Document at a time, placed as m_view describes. A horizontal swipe turns the page,
 * a tap is reported as OnSingleTapped; touch down and up go to OnTouchPSD.
 */
public class PDFReader extends View {
    public interface PDFReaderListener {
        void OnPageModified(int pageno);

        void OnPageChanged(int pageno);

        void OnAnnotClicked(PDFVPage vpage, Page.Annotation annot);

        void OnSelectEnd(String text);

        void OnOpenURI(String uri);

        void OnOpenMovie(String path);

        void OnOpenSound(int[] paras, String path);

        void OnOpenAttachment(String path);

        void OnOpen3D(String path);

        void OnSingleTapped();

        void OnTouchPSD(MotionEvent event);
    }

    public PDFView m_view = new PDFView(this);
    private PDFReaderListener listener;
    private int lock;
    private Bitmap bmp;
    private int bmpPage = -1;
    private float downX, downY;
    private boolean moved;
    private final int slop;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public PDFReader(Context context, AttributeSet attrs) {
        super(context, attrs);
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * readOnly is ignored, unlike the library, where it stops annotations from being edited.
     */
    public void PDFOpen(Document doc, boolean readOnly, PDFReaderListener listener) {
        m_view.doc = doc;
        m_view.cur = 0;
        this.listener = listener;
        bmp = null;
        invalidate();
    }

    /**
     * The mode is ignored and one page is always shown, unlike the library, where this picks the
     * page layout.
     */
    public void PDFSetView(int mode) {
    }

    public void PDFGotoPage(int n) {
        if (m_view.doc == null || n < 0 || n >= m_view.doc.GetPageCount() || n == m_view.cur) return;
        m_view.cur = n;
        invalidate();
        reportPage(n);
    }

    /** The page change is reported once the caller's code has run, as the engine does after layout. */
    private void reportPage(final int n) {
        handler.post(new Runnable() {
            public void run() {
                if (listener != null) listener.OnPageChanged(n);
            }
        });
    }

    /** 3 keeps touch from turning the page, 0 frees it. */
    public void SetLock(int lock) {
        this.lock = lock;
    }

    public void OnPDFDefaultScale() {
        if (m_view.doc == null) return;
        invalidate();
        if (listener != null) listener.OnPageChanged(m_view.cur);
    }

    public void PDFClose() {
        m_view.doc = null;
        listener = null;
        bmp = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Document doc = m_view.doc;
        if (doc == null) return;
        int n = m_view.cur;
        float s = m_view.scale(n), h = doc.GetPageHeight(n);
        int bw = Math.max(1, (int) Math.ceil(doc.GetPageWidth(n) * s)), bh = Math.max(1, (int) Math.ceil(h * s));
        // The page is rendered on the UI thread during onDraw, unlike the library's reader, which
        // renders pages on a worker thread.
        if (bmp == null || bmpPage != n || bmp.getWidth() != bw || bmp.getHeight() != bh) {
            bmp = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888);
            bmp.eraseColor(Color.WHITE);
            Page page = doc.GetPage(n);
            page.RenderToBmp(bmp, new Matrix(s, -s, 0, h * s));
            page.Close();
            bmpPage = n;
        }
        canvas.drawBitmap(bmp, m_view.left(n), 0, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        PDFReaderListener l = listener;
        float dx = event.getX() - downX, dy = event.getY() - downY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                moved = false;
                if (l != null) l.OnTouchPSD(event);
                break;
            case MotionEvent.ACTION_MOVE:
                moved |= Math.hypot(dx, dy) > slop;
                break;
            case MotionEvent.ACTION_UP:
                moved |= Math.hypot(dx, dy) > slop;
                if (l != null) l.OnTouchPSD(event);
                if (!moved) {
                    if (l != null) l.OnSingleTapped();
                } else if (lock != 3 && Math.abs(dx) > Math.abs(dy)) {
                    PDFGotoPage(m_view.cur + (dx < 0 ? 1 : -1));
                }
                break;
        }
        return true;
    }
}
