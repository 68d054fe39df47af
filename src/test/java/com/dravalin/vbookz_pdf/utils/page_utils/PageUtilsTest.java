/*
 * Checks PageUtils' mapping between PDF points and screen pixels and its text pick-up from a touch
 * point, on a one-page PDF shown in a PDFReader laid out at 1080 x 1920 and then 1920 x 1080.
 * SetPage is given the reader's view after layout; a later relayout changes ConvertPDFToPixel's
 * results with no new SetPage.
 */
package com.dravalin.vbookz_pdf.utils.page_utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View.MeasureSpec;

import com.dravalin.vbookz_pdf.TestSupport;
import com.radaee.pdf.Document;
import com.radaee.reader.PDFReader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PageUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aScreenPointGivesTheSpokenTextFromThereAndItsCharacterMapsBackToItsFrame() throws Exception {
        File pdf = TestSupport.makePdf(new File(tmp.getRoot(), "p.pdf"), null, "Hello world\nSecond line");
        Document doc = new Document();
        doc.Open(pdf.getPath(), "");
        PDFReader reader = new PDFReader(RuntimeEnvironment.getApplication(), null);
        reader.PDFOpen(doc, false, null);
        // Measuring and laying out give the reader its size before any conversion.
        reader.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1920, MeasureSpec.EXACTLY));
        reader.layout(0, 0, 1080, 1920);
        PageUtils utils = new PageUtils();
        utils.SetPage(doc.GetPage(0), 0, reader.m_view);
        // letter page 612 x 792 pt fitted into the view, centred horizontally, top-aligned
        float s = Math.min(1080 / 612f, 1920 / 792f), left = (1080 - 612 * s) / 2;

        float[] w = new float[4];
        utils.GetCharRect(6, w); // the 'w' of "world", {left, bottom, right, top} in points
        float[] pixel = utils.ConvertPDFToPixel(w[0], w[1]);
        assertEquals(w[0] * s + left, pixel[0], 0.5);
        // PDF y grows up from the bottom, pixel y down from the top, hence 792 minus y.
        assertEquals((792 - w[1]) * s, pixel[1], 0.5);

        // Touches the centre of the 'w', converted to pixels as above.
        String spoken = utils.GetStringFromPageIndex((w[0] + w[2]) / 2 * s + left, (792 - (w[1] + w[3]) / 2) * s);
        assertEquals(6, utils.ferst_spech_char);
        // Text runs on to the page end, the line break coming back as \r\n.
        assertTrue(spoken, spoken.startsWith("world\r\nSecond line"));
        float[] first = new float[4];
        utils.GetCharRect(0, first);
        // After the pick-up, character 0 is the first spoken one, so its rect is the 'w' rect.
        assertArrayEquals(w, first, 0);

        reader.layout(0, 0, 1920, 1080); // landscape: the page is fitted to the height
        // 1080 / 792 ≈ 1.364 is below 1920 / 612 ≈ 3.137, so height limits and the 834.5 px wide
        // page leaves about 543 px on each side.
        s = 1080 / 792f;
        pixel = utils.ConvertPDFToPixel(w[0], w[1]);
        assertEquals(w[0] * s + (1920 - 612 * s) / 2, pixel[0], 0.5);
        assertEquals((792 - w[1]) * s, pixel[1], 0.5);
    }
}
