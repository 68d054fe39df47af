/*
 * Models one PDF on the shelf, identified by its file path together with its file size. setCover
 * opens the file with the radaee PDF library and renders the cover page at half size. If the file
 * opens with result -1, it uses a lock drawable instead.
 */
package com.dravalin.vbookz_pdf.ui.bookshelf.book;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.dravalin.vbookz_pdf.R;
import com.radaee.pdf.Document;
import com.radaee.pdf.Matrix;
import com.radaee.pdf.Page;

public class Book {

    /**
     * Stays null until setCover succeeds, or until it sets the lock image.
     */
    public Bitmap coverBitmap = null;
    public int currentPage = 0;
    public int settings = 0;
    /**
     * This is the path that setCover opens. equals and hashCode call methods on it, so it must not
     * be null.
     */
    private String findingFile = null;
    public Integer position = 0;
    public long file_size = 0;
    /**
     * Index of the page rendered as the cover; 0 means the first page.
     */
    public int coverPage = 0;
    public int newBook = 0;
    public String language = "";
    public String sizeBook = "";

    @Override
    public String toString() {
        return "Book [settings=" + settings + ", position=" + position
                + "]";
    }

    public Book(String findingFile) {
        this.findingFile = findingFile;
    }

    /**
     * Two books are equal when they are the same class with the same path and the same file_size.
     * currentPage, settings, position and the other fields are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Book book = (Book) o;

        if (file_size != book.file_size) return false;
        if (!findingFile.equals(book.findingFile)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Mixes the path hash with both halves of file_size, which keeps it consistent with
        // equals.
        int result = findingFile.hashCode();
        result = 31 * result + (int) (file_size ^ (file_size >>> 32));
        return result;
    }

    public String getFindingFile() {
        return findingFile;
    }

    public void setCover(Context context) {
        Document pdf = new Document();
        // Opens the file with an empty password. Result 0 renders the cover, -1 uses the lock
        // cover, and any other result leaves coverBitmap unchanged.
        int result = pdf.Open(findingFile, "");
        if (result == 0) {
            Page page = pdf.GetPage(coverPage);
            float pdfWidth = pdf.GetPageWidth(coverPage);
            float pdfHeight = pdf.GetPageHeight(coverPage);
            try {
                // For a 612 x 792 page, this gives a 306 x 396 bitmap.
                Bitmap bmp = Bitmap.createBitmap((int) (pdfWidth / 2), (int) (pdfHeight / 2), Bitmap.Config.ARGB_8888);
                bmp.eraseColor(0);
                // No embedded thumbnail: render the page at half size on a white background
                if (!page.RenderThumb(bmp)) {
                    Canvas canvas = new Canvas(bmp);
                    Paint paint = new Paint();
                    paint.setARGB(255, 255, 255, 255);
                    canvas.drawRect(0, 0, pdfWidth / 2, pdfHeight / 2, paint);
                    // Scales by half and flips vertically, shifting by the bitmap height, so that
                    // the page's upward y-axis maps onto bitmap rows.
                    Matrix mat = new Matrix(0.5f, -0.5f, 0, pdfHeight / 2);
                    page.RenderToBmp(bmp, mat);
                    mat.Destroy();
                }
                coverBitmap = bmp;
            } catch (Exception e) {
            }
            // An Exception while building the bitmap leaves coverBitmap unchanged, but the page
            // and the document are still closed here.
            page.Close();
            pdf.Close();
        } else if (result == -1) {
            coverBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_pdf_lock_cover);
        }
    }
}
