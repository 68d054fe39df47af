// Stand-in for the Radaee PDF engine library's thumbnail view, which can't be had here.
package com.radaee.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.radaee.pdf.Document;
import com.radaee.pdf.Matrix;
import com.radaee.pdf.Page;
import com.radaee.view.PDFViewThumb;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A horizontal strip of page thumbnails, rendered when first shown and cached. Cells are as high as the
 * view (less a gap) with page 0's aspect; the marked page gets a frame. Dragging scrolls, a tap picks a page.
 */
public class PDFThumbView extends View {
    private Document doc;
    private PDFViewThumb.PDFThumbListener listener;
    private int sel = -1;
    private float scroll, downX, lastX;
    private final int slop;
    private final Paint frame = new Paint();
    private final Map<Integer, Bitmap> cache = new LinkedHashMap<Integer, Bitmap>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<Integer, Bitmap> e) {
            return size() > 64;
        }
    };

    public PDFThumbView(Context context, AttributeSet attrs) {
        super(context, attrs);
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
        frame.setStyle(Paint.Style.STROKE);
        frame.setColor(0xFF2080FF);
        frame.setStrokeWidth(gap() / 2);
    }

    public void thumbOpen(Document doc, PDFViewThumb.PDFThumbListener listener) {
        cache.clear();
        this.doc = doc;
        this.listener = listener;
        scroll = 0;
        invalidate();
    }

    /** Marks page n and scrolls it into view. */
    public void thumbGotoPage(int n) {
        sel = n;
        reveal();
        invalidate();
    }

    public void thumbUpdatePage(int n) {
        cache.remove(n);
        invalidate();
    }

    public void thumbClose() {
        cache.clear();
        doc = null;
        listener = null;
    }

    private float gap() {
        return 4 * getResources().getDisplayMetrics().density;
    }

    private float cellH() {
        return getHeight() - 2 * gap();
    }

    private float cellW() {
        return cellH() * doc.GetPageWidth(0) / doc.GetPageHeight(0);
    }

    private void reveal() {
        if (doc == null || sel < 0 || cellH() <= 0) return;
        float x = gap() + sel * (cellW() + gap());
        if (x < scroll || x + cellW() > scroll + getWidth()) scroll = x + (cellW() - getWidth()) / 2;
        clamp();
    }

    private void clamp() {
        float max = doc.GetPageCount() * (cellW() + gap()) + gap() - getWidth();
        scroll = Math.max(0, Math.min(scroll, max));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        cache.clear();
        reveal();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (doc == null || cellH() <= 0) return;
        float g = gap(), cw = cellW(), step = cw + g;
        for (int i = Math.max(0, (int) (scroll / step)); i < doc.GetPageCount(); i++) {
            float x = g + i * step - scroll;
            if (x > getWidth()) break;
            Bitmap b = thumb(i, cw);
            float l = x + (cw - b.getWidth()) / 2;
            canvas.drawBitmap(b, l, g, null);
            if (i == sel) canvas.drawRect(l, g, l + b.getWidth(), g + b.getHeight(), frame);
        }
    }

    /**
     * Each missing thumbnail is rendered on the UI thread during onDraw, unlike the library's
     * thumbnail view, which renders pages on a worker thread.
     */
    private Bitmap thumb(int i, float cw) {
        Bitmap b = cache.get(i);
        if (b == null) {
            float pw = doc.GetPageWidth(i), ph = doc.GetPageHeight(i), s = Math.min(cw / pw, cellH() / ph);
            b = Bitmap.createBitmap(Math.max(1, (int) (pw * s)), Math.max(1, (int) (ph * s)), Bitmap.Config.ARGB_8888);
            b.eraseColor(Color.WHITE);
            Page page = doc.GetPage(i);
            page.RenderToBmp(b, new Matrix(s, -s, 0, ph * s));
            page.Close();
            cache.put(i, b);
        }
        return b;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (doc == null || cellH() <= 0) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                scroll -= event.getX() - lastX;
                lastX = event.getX();
                clamp();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                float step = cellW() + gap(), off = event.getX() + scroll - gap();
                int i = (int) Math.floor(off / step);
                if (Math.abs(event.getX() - downX) <= slop && i >= 0 && i < doc.GetPageCount()
                        && off - i * step <= cellW() && listener != null)
                    listener.OnPageClicked(i);
                break;
        }
        return true;
    }
}
