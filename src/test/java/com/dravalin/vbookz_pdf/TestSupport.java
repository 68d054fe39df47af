package com.dravalin.vbookz_pdf;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Helpers shared by the tests and the start example: waiting for loaders, screenshots, view search. */
public final class TestSupport {
    private TestSupport() {}

    /** Idles the main looper until the condition holds; loaders and renderers run on real threads. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Draws the activity's window into target/screens/NAME.png (true pixels in native graphics mode). */
    public static File screenshot(Activity activity, String name) throws IOException {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screens", name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Writes a letter-size PDF with one page per text (Helvetica 12, one line per '\n') and a two-level
     * outline: "Chapter N" for page N with a child "Section N.1". A password, if given, encrypts it.
     */
    public static File makePdf(File file, String password, String... pages) throws IOException {
        file.getParentFile().mkdirs();
        try (PDDocument doc = new PDDocument()) {
            PDDocumentOutline outline = new PDDocumentOutline();
            for (int i = 0; i < pages.length; i++) {
                PDPage page = new PDPage();
                doc.addPage(page);
                try (PDPageContentStream out = new PDPageContentStream(doc, page)) {
                    out.beginText();
                    out.setFont(PDType1Font.HELVETICA, 12);
                    out.setLeading(16);
                    out.newLineAtOffset(72, 700);
                    for (String line : pages[i].split("\n")) {
                        out.showText(line);
                        out.newLine();
                    }
                    out.endText();
                }
                PDOutlineItem chapter = new PDOutlineItem();
                chapter.setTitle("Chapter " + (i + 1));
                chapter.setDestination(page);
                PDOutlineItem section = new PDOutlineItem();
                section.setTitle("Section " + (i + 1) + ".1");
                section.setDestination(page);
                chapter.addLast(section);
                outline.addLast(chapter);
            }
            doc.getDocumentCatalog().setDocumentOutline(outline);
            if (password != null) {
                doc.protect(new StandardProtectionPolicy(password, password, new AccessPermission()));
            }
            doc.save(file);
        }
        return file;
    }

    /** How many of the process's open files (Linux lists them in /proc/self/fd) are this file. */
    public static int openHandles(File file) throws IOException {
        int count = 0;
        for (File fd : new File("/proc/self/fd").listFiles()) {
            if (fd.getCanonicalPath().equals(file.getCanonicalPath())) count++;
        }
        return count;
    }

    /** All views of the given type below root, in drawing order. */
    public static <T extends View> List<T> findAll(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) found.addAll(findAll(group.getChildAt(i), type));
        }
        return found;
    }
}
