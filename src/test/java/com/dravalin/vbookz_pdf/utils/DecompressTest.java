/*
 * Checks Decompress unpacking a zip into one language's voice folder under Robolectric: entries
 * stay inside the target folder, existing files are not overwritten, folders in the archive are
 * created, and the zip is deleted after a full extraction but kept when the archive is cut short.
 * Archives are built in memory with zip(), written to a temporary voice.zip and unpacked from
 * there.
 */
package com.dravalin.vbookz_pdf.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dravalin.vbookz_pdf.data.AppManager;
import com.dravalin.vbookz_pdf.data.model.Language;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class DecompressTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Index 7 of AppManager's languages; its product id names the target folder inside the
     * "vBookzPDF Voice" external files folder.
     */
    private final Language german = AppManager.getLanguages().get(7);
    private final File target = new File(context.getExternalFilesDir("vBookzPDF Voice"), german.getProductId());

    /** Zip bytes of name/content pairs; a name ending in '/' is a folder. */
    private static byte[] zip(Object... entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            // Names and contents alternate, so an odd number of arguments fails on the last name.
            for (int i = 0; i < entries.length; i += 2) {
                out.putNextEntry(new ZipEntry((String) entries[i]));
                out.write((byte[]) entries[i + 1]);
            }
        }
        // Read only after the try block closes the stream, which writes the zip's central
        // directory.
        return bytes.toByteArray();
    }

    private File unzip(byte[] zip) throws IOException {
        File file = tmp.newFile("voice.zip");
        Files.write(file.toPath(), zip);
        new Decompress(context, file.getPath(), german).unzip(0, null);
        return file;
    }

    private static byte[] text(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    @Test
    public void extractsOnlyInsideTheFolderNeverOverwritesAndThenDeletesTheZip() throws IOException {
        // A kept.dat holding "old" shows whether extraction overwrites.
        target.mkdirs();
        Files.writeString(new File(target, "kept.dat").toPath(), "old");
        File zip = unzip(zip("../evil.dat", text("evil"), "kept.dat", text("new"), "dir/", new byte[0],
                "dir/voice.dat", text("voice")));
        // ../evil.dat would land beside the target folder; its absence shows escaping names are
        // skipped.
        assertFalse(new File(target.getParentFile(), "evil.dat").exists());
        assertEquals("old", Files.readString(new File(target, "kept.dat").toPath()));
        assertEquals("voice", Files.readString(new File(target, "dir/voice.dat").toPath()));
        // A complete extraction removes the zip.
        assertFalse(zip.exists());
    }

    @Test
    public void aTruncatedZipIsKept() throws IOException {
        // Seeded random bytes hardly compress, so half the archive ends inside the only entry's
        // data.
        byte[] noise = new byte[20000];
        new Random(1).nextBytes(noise);
        byte[] whole = zip("voice.dat", noise);
        // A truncated archive must leave voice.zip in place.
        assertTrue(unzip(Arrays.copyOf(whole, whole.length / 2)).exists());
    }
}
