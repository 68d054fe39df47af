// Stand-in for the Radaee PDF engine library, which can't be had here; the work is done by Apache PDFBox.
package com.radaee.pdf;

import android.graphics.Bitmap;

import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One page of a Document. ObjsStart loads its characters in reading order: words are separated by ' '
 * and lines end with "\r\n"; these inserted characters get a box right after the character before them.
 * Boxes are {left, bottom, right, top} in PDF points, y upward from the bottom of the shown page.
 */
public class Page {
    private final Document doc;
    private final int index;
    private String text;
    private float[][] box;
    private int[] line;

    Page(Document doc, int index) {
        this.doc = doc;
        this.index = index;
    }

    /**
     * Always returns false without drawing anything, unlike the library, which draws the page's
     * thumbnail image into bmp when one is present.
     */
    public boolean RenderThumb(Bitmap bmp) {
        return false;
    }

    /** Draws the page through mat onto bmp, blended over what bmp already holds. */
    public boolean RenderToBmp(Bitmap bmp, Matrix mat) {
        BufferedImage img;
        float ph;
        synchronized (doc) {
            try {
                // Renders at mat.sx pixels per point and takes the vertical flip for granted, so
                // sy only shifts the placement, unlike the library, which applies the whole
                // matrix.
                img = doc.renderer.renderImage(index, mat.sx, ImageType.ARGB);
            } catch (IOException e) {
                return false;
            }
            ph = doc.GetPageHeight(index);
        }
        int dx = Math.round(mat.x0), dy = Math.round(mat.y0 + mat.sy * ph);
        int x0 = Math.max(0, dx), y0 = Math.max(0, dy);
        int w = Math.min(bmp.getWidth(), dx + img.getWidth()) - x0;
        int h = Math.min(bmp.getHeight(), dy + img.getHeight()) - y0;
        if (w <= 0 || h <= 0) return true;
        int[] dst = new int[w * h];
        bmp.getPixels(dst, 0, w, x0, y0, w, h);
        int[] src = img.getRGB(x0 - dx, y0 - dy, w, h, null, 0, w);
        for (int i = 0; i < dst.length; i++) {
            int s = src[i], a = s >>> 24, d = dst[i];
            if (a == 255) dst[i] = s;
            else if (a > 0) {
                int r = 0;
                for (int sh = 0; sh < 24; sh += 8)
                    r |= ((((s >> sh) & 255) * a + ((d >> sh) & 255) * (255 - a)) / 255) << sh;
                dst[i] = r | ((a + (d >>> 24) * (255 - a) / 255) << 24);
            }
        }
        bmp.setPixels(dst, 0, w, x0, y0, w, h);
        return true;
    }

    public void ObjsStart() {
        if (text != null) return;
        final StringBuilder sb = new StringBuilder();
        final List<float[]> boxes = new ArrayList<float[]>();
        final List<Integer> lines = new ArrayList<Integer>();
        synchronized (doc) {
            final float ph = doc.GetPageHeight(index);
            try {
                PDFTextStripper st = new PDFTextStripper() {
                    int n;

                    void add(char c, float[] b) {
                        sb.append(c);
                        boxes.add(b);
                        lines.add(n);
                        if (c == '\n') n++;
                    }

                    @Override
                    protected void writeString(String s, List<TextPosition> tps) {
                        if (s.length() == tps.size()) {
                            for (int i = 0; i < s.length(); i++) add(s.charAt(i), rect(tps.get(i), 0, 1));
                        } else {
                            for (TextPosition tp : tps) {
                                String u = tp.getUnicode();
                                for (int i = 0; i < u.length(); i++) add(u.charAt(i), rect(tp, i, u.length()));
                            }
                        }
                    }

                    float[] rect(TextPosition tp, int i, int k) {
                        float w = tp.getWidth() / k, l = tp.getX() + w * i, b = ph - tp.getY();
                        return new float[]{l, b, l + w, b + tp.getHeight()};
                    }

                    @Override
                    protected void writeWordSeparator() {
                        add(' ', null);
                    }

                    @Override
                    protected void writeLineSeparator() {
                        add('\r', null);
                        add('\n', null);
                    }

                    @Override
                    protected void endArticle() {
                        if (sb.length() > 0 && sb.charAt(sb.length() - 1) != '\n') writeLineSeparator();
                    }
                };
                st.setStartPage(index + 1);
                st.setEndPage(index + 1);
                st.writeText(doc.doc, new StringWriter());
            } catch (IOException e) {
            }
        }
        int n = sb.length();
        box = new float[n][];
        line = new int[n];
        for (int i = 0; i < n; i++) {
            box[i] = boxes.get(i);
            line[i] = lines.get(i);
        }
        for (int i = 0; i < n; i++) {
            if (box[i] != null) continue;
            float[] p = i > 0 ? box[i - 1] : null;
            int j = i + 1;
            while (j < n && box[j] == null) j++;
            float[] q = j < n ? box[j] : null;
            if (p == null) p = q != null ? new float[]{q[0], q[1], q[0], q[3]} : new float[4];
            float r = q != null && line[j] == line[i] && q[0] > p[2] ? q[0] : p[2] + (p[2] - p[0]);
            box[i] = new float[]{p[2], p[1], r, p[3]};
        }
        text = sb.toString();
    }

    public int ObjsGetCharCount() {
        return text.length();
    }

    /** Characters from..to-1, clamped to the page's characters. */
    public String ObjsGetString(int from, int to) {
        int n = text.length();
        from = Math.max(0, Math.min(from, n));
        return text.substring(from, Math.max(from, Math.min(to, n)));
    }

    public void ObjsGetCharRect(int i, float[] rect) {
        if (text.length() == 0) return;
        System.arraycopy(box[Math.max(0, Math.min(i, text.length() - 1))], 0, rect, 0, 4);
    }

    /** The character nearest to the PDF point pt: the nearest line first, then the nearest character on it. */
    public int ObjsGetCharIndex(float[] pt) {
        int n = text.length(), best = -1;
        if (n == 0) return -1;
        float[] lo = new float[line[n - 1] + 1], hi = new float[lo.length];
        Arrays.fill(lo, Float.MAX_VALUE);
        Arrays.fill(hi, -Float.MAX_VALUE);
        for (int i = 0; i < n; i++) {
            lo[line[i]] = Math.min(lo[line[i]], box[i][1]);
            hi[line[i]] = Math.max(hi[line[i]], box[i][3]);
        }
        float bdy = 0, bdx = 0;
        for (int i = 0; i < n; i++) {
            char c = text.charAt(i);
            if (c == '\r' || c == '\n') continue;
            float dy = dist(lo[line[i]], hi[line[i]], pt[1]), dx = dist(box[i][0], box[i][2], pt[0]);
            if (best < 0 || dy < bdy || (dy == bdy && dx < bdx)) {
                best = i;
                bdy = dy;
                bdx = dx;
            }
        }
        return best;
    }

    private static float dist(float lo, float hi, float v) {
        return v < lo ? lo - v : v > hi ? v - hi : 0;
    }

    /** Returns null when the text does not occur on the page. */
    public Finder FindOpen(String key, boolean matchCase, boolean wholeWord) {
        ObjsStart();
        List<Integer> hits = new ArrayList<Integer>();
        int k = key.length();
        for (int i = 0; k > 0 && i + k <= text.length(); i++) {
            if (!text.regionMatches(!matchCase, i, key, 0, k)) continue;
            if (wholeWord && ((i > 0 && Character.isLetterOrDigit(text.charAt(i - 1)))
                    || (i + k < text.length() && Character.isLetterOrDigit(text.charAt(i + k))))) continue;
            hits.add(i);
            i += k - 1;
        }
        return hits.isEmpty() ? null : new Finder(hits);
    }

    /**
     * Only drops the cached characters, boxes and line numbers, unlike the library, where Close
     * releases the page and it must not be used afterwards.
     */
    public void Close() {
        text = null;
        box = null;
        line = null;
    }

    /** Hits of one FindOpen call. */
    public static class Finder {
        private final List<Integer> hits;

        Finder(List<Integer> hits) {
            this.hits = hits;
        }

        public int GetCount() {
            return hits.size();
        }

        public int GetFirstChar(int i) {
            return hits.get(i);
        }

        /**
         * Has an empty body, unlike the library, where Close frees the finder.
         */
        public void Close() {
        }
    }

    /** Page annotations are not read by the stand-in. */
    public static class Annotation {
    }
}
