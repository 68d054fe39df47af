/*
 * Exercises ApplicationLoader's file handling under Robolectric with real files: clash-free and
 * shortened names from fileNameChecking, lookup with fileInPath, recursive PDF discovery, copying
 * bundled assets, and moving PDFs from the old external "vBookz Documents" folder with
 * copyToNewPath. The put helper writes each file's own name as its content, so contents()
 * identifies files by what they hold and a file's size is its name's length.
 */
package com.dravalin.vbookz_pdf.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.dravalin.vbookz_pdf.ui.bookshelf.book.Book;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class ApplicationLoaderTest {
    /**
     * DECLARATION is opened from the app assets below, and both names are treated as samples by
     * copyToNewPath.
     */
    private static final String DECLARATION = "The Declaration of Independence.pdf", GOOGLE = "Behind Google.pdf";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Context context = RuntimeEnvironment.getApplication();

    /** Writes each name into dir with its own name as content. */
    private static File put(File dir, String... names) throws IOException {
        for (String name : names) {
            File file = new File(dir, name);
            // Missing parent folders are created so names may carry subpaths such as
            // sub/deeper/b.pdf.
            file.getParentFile().mkdirs();
            Files.writeString(file.toPath(), name);
        }
        return new File(dir, names[0]);
    }

    private static List<String> contents(File dir) throws IOException {
        List<String> all = new ArrayList<>();
        for (File file : dir.listFiles()) all.add(Files.readString(file.toPath()));
        // Sorted by content, as listFiles gives no fixed order.
        all.sort(null);
        return all;
    }

    @Test
    public void namesAreCutAndNumberedOnACaseInsensitiveClash() throws IOException {
        File dir = tmp.getRoot();
        String d = dir.getAbsolutePath() + "/";
        // Two files, a.pdf and A1.pdf, and a folder named b.pdf.
        File[] list = {put(dir, "a.pdf"), put(dir, "A1.pdf"), tmp.newFolder("b.pdf")};
        // a.pdf is taken, and a1.pdf clashes with A1.pdf regardless of case, so another 1 is
        // appended: a11.pdf.
        assertEquals(d + "a11.pdf", ApplicationLoader.fileNameChecking(list, 0, d + "a.pdf"));
        // A folder with the same name is no clash.
        assertEquals(d + "b.pdf", ApplicationLoader.fileNameChecking(list, 0, d + "b.pdf"));
        // A 20-character base is cut to 19 characters, with or without a list; an 18-character
        // base stays.
        assertEquals(d + "abcdefghijklmnopqrs.pdf", ApplicationLoader.fileNameChecking(list, 0, d + "abcdefghijklmnopqrst.pdf"));
        assertEquals(d + "abcdefghijklmnopqr.pdf", ApplicationLoader.fileNameChecking(list, 0, d + "abcdefghijklmnopqr.pdf"));
        assertEquals(d + "abcdefghijklmnopqrs.pdf", ApplicationLoader.fileNameChecking(new File[0], 0, d + "abcdefghijklmnopqrst.pdf"));
        // A case-insensitive match of a file gives 1; a folder of that name or no match gives 0.
        assertEquals(1, ApplicationLoader.fileInPath(list, d + "A.PDF"));
        assertEquals(0, ApplicationLoader.fileInPath(list, d + "b.pdf"));
        assertEquals(0, ApplicationLoader.fileInPath(list, d + "c.pdf"));
    }

    @Test
    public void getFilesPdfWalksFoldersForPdfsOnly() throws IOException {
        File root = tmp.getRoot();
        put(root, "a.pdf", "sub/deeper/b.pdf", "c.txt");
        Map<String, Long> found = new TreeMap<>();
        for (Book book : ApplicationLoader.getFilesPdf(root, new ArrayList<Book>())) {
            // Keys are paths relative to root; sizes are name lengths, 5 for "a.pdf" and 16 for
            // "sub/deeper/b.pdf", while c.txt is skipped.
            found.put(book.getFindingFile().substring(root.getPath().length()), book.file_size);
        }
        assertEquals("{/a.pdf=5, /sub/deeper/b.pdf=16}", found.toString());
    }

    @Test
    public void anAssetIsCopiedOnlyWhenNoFileHasItsName() throws IOException {
        File docs = ApplicationLoader.getvBookzDocumentsFolder(context);
        // A file already named GOOGLE, holding its name as text, must survive the copy of that
        // asset.
        put(docs, GOOGLE);
        ApplicationLoader.copyFileFromAssetsToParentPath(GOOGLE, context);
        ApplicationLoader.copyFileFromAssetsToParentPath(DECLARATION, context);
        assertEquals(GOOGLE, Files.readString(new File(docs, GOOGLE).toPath()));
        try (InputStream asset = context.getAssets().open(DECLARATION)) {
            // No file had DECLARATION's name, so the asset is copied byte for byte.
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(new File(docs, DECLARATION).toPath()));
        }
    }

    @Test
    public void theOldFolderIsEmptiedOfPdfsAndTheSamplesCopiedOnlyWhenAsked() throws IOException {
        File old = new File(Environment.getExternalStorageDirectory(), "vBookz Documents");
        File docs = ApplicationLoader.getvBookzDocumentsFolder(context);
        put(old, DECLARATION, GOOGLE, "mine.pdf", "notes.txt");
        // Without samples, DECLARATION and GOOGLE leave old without reaching docs, mine.pdf moves,
        // and notes.txt stays, so old remains.
        new ApplicationLoader().copyToNewPath(context, false);
        assertEquals(Arrays.asList("mine.pdf"), contents(docs));
        assertEquals(Arrays.asList("notes.txt"), Arrays.asList(old.list()));

        new File(old, "notes.txt").delete();
        put(old, DECLARATION, GOOGLE, "mine.pdf");
        // This time the samples in old are carried over, a second mine.pdf lands beside the first
        // under another name, as two files hold "mine.pdf", and the emptied old folder is removed.
        new ApplicationLoader().copyToNewPath(context, true);
        assertEquals(Arrays.asList(GOOGLE, DECLARATION, "mine.pdf", "mine.pdf"), contents(docs));
        assertFalse(old.exists());

        File unread = put(old, "unread.pdf");
        // The content resolver's stream for this file throws on the first read, so copying it
        // fails.
        shadowOf(context.getContentResolver()).registerInputStream(Uri.fromFile(unread), new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("I/O error");
            }
        });
        new ApplicationLoader().copyToNewPath(context, true);
        // A failed copy leaves the source in old and no file of that name in docs.
        assertTrue(unread.exists());
        assertFalse(new File(docs, "unread.pdf").exists());
    }
}
