/*
 * Renders a half-size preview bitmap of one PDF page with the Radaee library, and returns null
 * when the document cannot be opened with the given password.
 */
package com.dravalin.vbookz_pdf.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.radaee.pdf.Document;
import com.radaee.pdf.Matrix;
import com.radaee.pdf.Page;

public class BitmapBook {
    public static Bitmap getBitmapFromPage(String path, int current_page, String pass) {
        Bitmap bmp = null;
        Document doc = new Document();
        System.currentTimeMillis();
        if (doc.Open(path, pass) == 0) {
            Page page = doc.GetPage(current_page);
            // The bitmap size comes from page 0 whatever page is requested; a 600 by 800 first
            // page yields a 300 by 400 bitmap.
            float w = doc.GetPageWidth(0);
            float h = doc.GetPageHeight(0);
            try {
                bmp = Bitmap.createBitmap((int) (w / 2), (int) (h / 2), Bitmap.Config.ARGB_8888);
                bmp.eraseColor(0);
                // An embedded thumbnail, when present, fills the bitmap and the white fill and
                // full render below are skipped.
                if (!page.RenderThumb(bmp))	//render thumb -- load thumbnail from PDF page if it has one
                {
                    {
                        Canvas canvas = new Canvas(bmp);
                        Paint paint = new Paint();
                        paint.setARGB(255, 255, 255, 255);	//set render-background-color
                        if (canvas != null) {
                            float pageHalfWidth = w / 2;
                            float pageHalfHeight = h / 2;
                            try {
                                canvas.drawRect(0, 0, pageHalfWidth, pageHalfHeight, paint);
                            } catch (IllegalArgumentException e) {

                            }
                        }
                    }
                    {	//render page to bitmap
                        // Scales both axes by 0.5 and flips y, moving the bottom-left PDF origin
                        // to the bitmap's top-left corner.
                        Matrix mat = new com.radaee.pdf.Matrix(0.5f, -0.5f, 0, h / 2);//render-matrix is needed, it is used to convert mapping between pdf-page-coordinate and view coordinate.
                        page.RenderToBmp(bmp, mat);
                        mat.Destroy();//Important
                    }
                }
            } catch (Exception ex) {
            }

            // Exceptions from drawing are swallowed above, so page and document are still closed
            // here and the bitmap is returned as far as it was drawn.
            page.Close();
            doc.Close();
        } else
            bmp = null;
        return bmp;
    }
}
