/*
 * Checks BookTimeUtils, which holds per-page character counts either measured from an open
 * Document or parsed from their bracketed string form. From these counts it works out the
 * characters before or after a position and writes elapsed and remaining reading times into two
 * TextViews. The string form round-trips, so the counts can be kept without the document.
 */
package com.dravalin.vbookz_pdf.ui.book.utils;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.dravalin.vbookz_pdf.TestSupport;
import com.radaee.pdf.Document;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BookTimeUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void pageCountsRoundTripThroughTheStringForm() throws Exception {
        File pdf = TestSupport.makePdf(new File(tmp.getRoot(), "b.pdf"), null, "One", "Two words here", "x");
        Document doc = new Document();
        doc.Open(pdf.getPath(), "");
        String form = new BookTimeUtils(doc).GetSizeTextOnPage();
        // Each count is two more than the page's text length: 3 becomes 5, 14 becomes 16 and 1
        // becomes 3.
        assertEquals("[5, 16, 3]", form);
        assertEquals(form, new BookTimeUtils(form).GetSizeTextOnPage());
    }

    @Test
    public void charactersBeforeAndAfterAPositionAcrossPages() {
        BookTimeUtils t = new BookTimeUtils("[100, 200, 300]");
        // Pages 0 and 1 give 100 + 200 characters before page 2, plus 50 on it, for 350.
        assertEquals(350f, t.GetSizeTextPre(50, 2), 0);
        // The 50 left on page 0 plus 200 + 300 on the later pages gives 550.
        assertEquals(550f, t.GetSizeTextPost(50, 0), 0);
        assertEquals(250f, t.GetSizeTextPost(50, 2), 0);
    }

    @Test
    public void lastPageShowsMinutesAndSecondsUnlessUnderAMinuteOtherPagesHoursAndMinutes() {
        // The pages total 42015 characters; the first page is large so that the elapsed time
        // passes an hour.
        BookTimeUtils t = new BookTimeUtils("[40005, 1005, 1005]");
        TextView pre = new TextView(RuntimeEnvironment.getApplication());
        TextView post = new TextView(RuntimeEnvironment.getApplication());
        t.SetTime(1, 0, 250, pre, post); // 0.094 s a character: 3760.5 s and 188.9 s
        assertEquals("1:02 0:03", pre.getText() + " " + post.getText());
        t.SetTime(2, 0, 250, pre, post); // last page, 94.5 s left: hours dropped
        assertEquals("04:14 01:34", pre.getText() + " " + post.getText());
        t.SetTime(2, 500, 249, pre, post); // 0.04 s a character: 1660.4 s and 20.2 s
        assertEquals("0:27 0:00", pre.getText() + " " + post.getText());
    }
}
