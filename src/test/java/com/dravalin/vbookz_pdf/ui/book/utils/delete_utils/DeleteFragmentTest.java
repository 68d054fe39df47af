/*
 * Checks that DeleteFragment.execute, run from a fragment activity, clears the "vBookzPDF Voice"
 * external folder of every voice except the bought ones and the defaults, then reports through
 * ITaskLoaderListener.onLoadFinished. The test fills the folder with kept and unwanted files, runs
 * the task with German as the only bought language, and polls until the callback fires. Afterwards
 * it checks which entries are left.
 */
package com.dravalin.vbookz_pdf.ui.book.utils.delete_utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;

import com.dravalin.vbookz_pdf.TestSupport;
import com.dravalin.vbookz_pdf.ui.book.utils.ITaskLoaderListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeleteFragmentTest {
    /**
     * The Heather US English folder and english_us are kept without being listed; german survives
     * only because it is passed in as bought.
     */
    private static final List<String> KEPT = Arrays.asList("hq-lf-USEnglish-Heather-22khz/h.dat",
            "vbookz.pdf.lang.english_us/e.dat", "vbookz.pdf.lang.german/g.dat");

    @Test
    public void keepsBoughtAndDefaultVoicesAndRemovesEverythingElse() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        File voices = activity.getExternalFilesDir("vBookzPDF Voice");
        List<String> all = new ArrayList<>(KEPT);
        // The French voice is nested three levels deep and a loose zip sits at the top, so removal
        // must cover both deep folders and plain files.
        all.addAll(Arrays.asList("vbookz.pdf.lang.french/sub/deeper/f.dat", "stray.zip"));
        for (String name : all) {
            File file = new File(voices, name);
            file.getParentFile().mkdirs();
            Files.writeString(file.toPath(), name);
        }
        // -1 marks "not finished"; any result the callback passes ends the wait.
        final int[] finished = {-1};
        DeleteFragment.execute(activity, new ITaskLoaderListener() {
            public void onLoadFinished(int result) {
                finished[0] = result;
            }

            public void onCancelLoad() {
            }
        }, new ArrayList<>(Collections.singletonList("vbookz.pdf.lang.german")));
        TestSupport.waitUntil(() -> finished[0] != -1);
        List<String> left = new ArrayList<>(Arrays.asList(voices.list()));
        Collections.sort(left);
        // Exactly the three kept folders are left, sorted so the order on disk does not matter.
        assertEquals(Arrays.asList("hq-lf-USEnglish-Heather-22khz", "vbookz.pdf.lang.english_us", "vbookz.pdf.lang.german"), left);
        // The files inside the kept folders must also be left in place.
        for (String name : KEPT) assertTrue(name, new File(voices, name).exists());
    }
}
