// Stand-in for the Radaee PDF engine library, which can't be had here; the work is done by Apache PDFBox.
package com.radaee.pdf;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.io.File;

/** An opened PDF file. All PDFBox work on it is synchronized on this object. */
public class Document {
    PDDocument doc;
    PDFRenderer renderer;

    /** Returns 0 when open, -1 when a password is needed or wrong, -2 when the file is missing or no PDF. */
    public synchronized int Open(String path, String password) {
        Close();
        try {
            doc = PDDocument.load(new File(path), password == null ? "" : password);
            renderer = new PDFRenderer(doc);
            return 0;
        } catch (InvalidPasswordException e) {
            return -1;
        } catch (Exception e) {
            return -2;
        }
    }

    public synchronized int GetPageCount() {
        return doc == null ? 0 : doc.getNumberOfPages();
    }

    private boolean turned(PDPage p) {
        return p.getRotation() % 180 != 0;
    }

    /** Width of the page's crop box in points, as shown (after /Rotate). */
    public synchronized float GetPageWidth(int i) {
        PDPage p = doc.getPage(i);
        PDRectangle r = p.getCropBox();
        return turned(p) ? r.getHeight() : r.getWidth();
    }

    public synchronized float GetPageHeight(int i) {
        PDPage p = doc.getPage(i);
        PDRectangle r = p.getCropBox();
        return turned(p) ? r.getWidth() : r.getHeight();
    }

    /** Returns null when i is not a page index. */
    public synchronized Page GetPage(int i) {
        return i < 0 || i >= GetPageCount() ? null : new Page(this, i);
    }

    public synchronized Outline GetOutlines() {
        PDDocumentOutline root = doc == null ? null : doc.getDocumentCatalog().getDocumentOutline();
        return Outline.of(this, root == null ? null : root.getFirstChild());
    }

    public synchronized void Close() {
        try {
            if (doc != null) doc.close();
        } catch (Exception e) {
        }
        doc = null;
        renderer = null;
    }

    /** One outline entry. */
    public static class Outline {
        private final Document owner;
        private final PDOutlineItem item;

        private Outline(Document owner, PDOutlineItem item) {
            this.owner = owner;
            this.item = item;
        }

        static Outline of(Document owner, PDOutlineItem item) {
            return item == null ? null : new Outline(owner, item);
        }

        public Outline GetNext() {
            synchronized (owner) {
                return of(owner, item.getNextSibling());
            }
        }

        public Outline GetChild() {
            synchronized (owner) {
                return of(owner, item.getFirstChild());
            }
        }

        public String GetTitle() {
            synchronized (owner) {
                return item.getTitle();
            }
        }

        /** 0-based page index of the destination, -1 when there is none. */
        public int GetDest() {
            synchronized (owner) {
                try {
                    PDPage p = item.findDestinationPage(owner.doc);
                    return p == null ? -1 : owner.doc.getPages().indexOf(p);
                } catch (Exception e) {
                    return -1;
                }
            }
        }
    }
}
