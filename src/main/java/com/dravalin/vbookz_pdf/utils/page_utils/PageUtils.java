/*
 * Caches one PDF page's text and tracks a start character so speech can begin where the user
 * tapped. SetPage must run first: it starts the page's object list, stores the view, and reads the
 * text. GetStringFromPageIndex turns a view pixel into page coordinates, finds the character there
 * and saves its index in ferst_spech_char, which GetSpeakString and GetCharRect then use as their
 * offset.
 */
package com.dravalin.vbookz_pdf.utils.page_utils;

import com.radaee.pdf.Page;
import com.radaee.view.PDFVPage;
import com.radaee.view.PDFView;

public class PageUtils {
    private static final String TAG = PageUtils.class.getSimpleName();

    private Page page=null;
    private int pageno=0;
    public String allText = null;
    public int charCount =0;
    public int ferst_spech_char=0;
    public PDFVPage pdfVPage=null;
    public PDFView pdfView =null;

    public void SetPage(Page page,int pageno,PDFView pdfview)
    {
        this.page=page;
        this.pageno=pageno;
        this.page.ObjsStart();
        pdfView=pdfview;

        charCount = this.page.ObjsGetCharCount()-1;
        allText = this.page.ObjsGetString(0, charCount);
    }
    public String GetSpeakString() {
        return allText.substring(ferst_spech_char);
    }

    public void GetCharRect(int i, float[] rect)
    {
        // i counts from the speech start, so with ferst_spech_char 40, i = 3 reads character 43.
        page.ObjsGetCharRect((ferst_spech_char + i), rect);
    }

    public String GetStringFromPageIndex(float x, float y) {

            int index = page.ObjsGetCharIndex(ConvertPixelToPDF(x,y));
           // A negative index means no character at that point; the start is kept and a single
           // space returned.
           if(index>-1)
            {
                ferst_spech_char=index;
                return GetSpeakString();
            }
            else
            {
                return " ";
            }
    }

    public float[] ConvertPDFToPixel(float x, float y) {
        // (x, y) is a point of the page given to SetPage. Also kept in the pdfVPage field.
        pdfVPage = pdfView.vGetPage(pageno);
        float[] return_xy = new float[2];
        if (pdfVPage != null) {
            return_xy[0] = (pdfVPage.ToDIBX(x) + pdfVPage.GetVX(pdfView.vGetX()));
            return_xy[1] = (pdfVPage.ToDIBY(y) + pdfVPage.GetVY(pdfView.vGetY()));
        }else
        {
            return_xy[0] =1;
            return_xy[1] =2;
        }
        return return_xy;
    }

    public float[] ConvertPixelToPDF(float x, float y) {
         PDFView.PDFPos pos = pdfView.vGetPos((int) x, (int) y);

        if(pos==null)
        {
            return new float[]{1, 1};
        }
        else
        {
            return new float[]{pos.x, pos.y};
        }

    }

}
