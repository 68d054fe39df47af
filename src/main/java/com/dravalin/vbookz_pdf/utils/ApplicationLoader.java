/*
 * Manages the PDF files the app keeps in its own external files folder, and holds the application
 * context in a static field for code that has no Context. Files reach that folder in two ways.
 * copyToNewPath walks the old public folder and hands each PDF to copyFileToParentPath, which
 * picks a free name through fileNameChecking and streams the bytes with copy.
 * copyFileFromAssetsToParentPath copies a bundled asset unless fileInPath already finds it there.
 * getFilesPdf then walks a folder tree and turns each PDF into a Book.
 */
package com.dravalin.vbookz_pdf.utils;

import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.dravalin.vbookz_pdf.ui.bookshelf.book.Book;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class ApplicationLoader extends Application {
    private final static String LOG_TAG = ApplicationLoader.class.getSimpleName();
    /**
     * Set in onCreate, so it stays null for any code that reads it before the Application object
     * has been created.
     */
    public static Context applicationContext = null;


    @Override
    public void onCreate() {
        super.onCreate();
        applicationContext = getApplicationContext();
    }

    public static File getvBookzDocumentsFolder(Context context) {
        // Points at the app-specific external folder named vBookz Documents; mkdirs creates it on
        // first use so callers can list it right away.
        File out = new File(context.getExternalFilesDir("vBookz Documents").getAbsolutePath());
        if (!out.exists()) {
            out.mkdirs();
        }
        return out;
    }

    public static String getvBookzDocumentsFolderName(Context context) {
        return getvBookzDocumentsFolder(context).getAbsolutePath();
    }


    /**
     * Moves PDFs from "vBookz Documents" at the external storage root into the app folder and
     * deletes each source file that was copied. The two bundled sample PDFs are copied only when
     * examplePDF is true, but without it they are deleted anyway. Files that are not PDFs are not
     * copied.
     */
    public void copyToNewPath(Context context, boolean examplePDF) {
        copyToNewPath(context, examplePDF, new File(Environment.getExternalStorageDirectory(), "vBookz Documents"));
    }

    private void copyToNewPath(Context context, boolean examplePDF, File path) {
        if (path.exists()) {
            File[] list = path.listFiles();
            // Subfolders recurse with examplePDF false, so the two sample names found below the
            // top level are deleted without being copied.
            for (File file : list) {
                if (file.isDirectory()) {
                    copyToNewPath(context, false, file);
                } else {
                    if (file.getName().endsWith(".pdf")) {
                        if (file.getName().equals("The Declaration of Independence.pdf") || file.getName().equals("Behind Google.pdf")) {
                            if (!examplePDF || copyFileToParentPath(Uri.fromFile(file), context)) {
                                file.delete();
                            }
                        } else if (copyFileToParentPath(Uri.fromFile(file), context)) {
                            file.delete();
                        }
                    }
                }
            }
            // File.delete removes only an empty folder, so the folder stays when non-PDF files or
            // files whose copy failed remain inside it.
            path.delete();
        }

    }

    /**
     * Streams the content behind mPdfUri into dst in 1024-byte chunks. IO errors are logged, the
     * partial dst is deleted and false is returned.
     */
    public boolean copy(File dst, Uri mPdfUri, Context context) {
        try (InputStream in = context.getContentResolver().openInputStream(mPdfUri);
             OutputStream out = new FileOutputStream(dst)) {
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            return true;
        } catch (IOException e) {
            Log.e(LOG_TAG, e.toString());
            e.printStackTrace();
            dst.delete();
            return false;
        }
    }

    public static String fileNameChecking(File[] list, int currentVersionName, String nameFile) {
        // A name longer than 23 characters after the last slash is cut to its first 19 characters
        // plus .pdf; for example /dir/ABCDEFGHIJKLMNOPQRSTUVWXYZ.pdf becomes
        // /dir/ABCDEFGHIJKLMNOPQRS.pdf.
        if ((nameFile.length() - nameFile.lastIndexOf("/")) > 24) {
            nameFile = nameFile.substring(0, nameFile.lastIndexOf("/") + 20) + ".pdf";
        }
        for (int i = 0; i < list.length; i++) {
            if (!list[i].isDirectory()) {
                if (list[i].getAbsolutePath().equalsIgnoreCase(nameFile)) {
                    // Matching ignores case. The 4-character extension is stripped and
                    // currentVersionName + 1 is appended; with the 0 passed by
                    // copyFileToParentPath, a.pdf becomes a1.pdf, and if that exists too, a11.pdf.
                    nameFile = nameFile.substring(0, nameFile.length() - 4) + String.valueOf(currentVersionName + 1) + ".pdf";
                    // The numbered name is checked against every file again, without cutting it back.
                    i = -1;
                }
            }
        }
        return nameFile;
    }

    /**
     * Returns 1 when a non-directory in list has exactly nameFile as its absolute path, ignoring
     * case, and 0 otherwise, including for an empty list.
     */
    public static int fileInPath(File[] list, String nameFile) {
        boolean isInPath = false;
        for (File file : list) {
            if (!file.isDirectory()) {
                if (file.getAbsolutePath().equalsIgnoreCase(nameFile)) {
                    isInPath = true;
                    break;
                }
            }
        }
        return isInPath ? 1 : 0;
    }

    public static void copyFileFromAssetsToParentPath(String name, Context context) {
        File path = getvBookzDocumentsFolder(context);
        File[] list = path.listFiles();
        // An existing file with that name is left as it is, so an asset is copied only once and
        // never refreshed.
        if (fileInPath(list, path.getAbsolutePath() + "/" + name) == 0) {
            AssetManager assetManager = context.getAssets();
            String nameFile = path.getAbsolutePath() + "/" + name;
            File outFile = new File(nameFile);
            try (InputStream in = assetManager.open(name); OutputStream out = new FileOutputStream(outFile)) {
                copyFile(in, out);
                out.flush();
            } catch (IOException e) {
                // Failures are only logged; the caller gets no result to check.
                Log.e("tag", "Failed to copy asset file: " + name, e);
            }
        }
    }

    private static void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    public boolean copyFileToParentPath(Uri uri, Context context) {
        // Only the file name is taken from the URI path; %20 is turned back into a space so an
        // encoded name keeps its spaces in the copy.
        File file = new File(uri.getEncodedPath().replace("%20", " "));
        File path = getvBookzDocumentsFolder(context);
        File[] list;
        String nameFile;
        nameFile = path.getAbsolutePath() + "/" + file.getName();
        list = path.listFiles();
        // fileNameChecking gives the final name, long ones already shortened.
        nameFile = fileNameChecking(list, 0, nameFile);
        File saveFile = new File(nameFile);
        try {
            // An error here is only printed; success is decided by copy, which also deletes the
            // target when streaming fails.
            saveFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return copy(saveFile, uri, context);
    }

    public static ArrayList<Book> getFilesPdf(File path, ArrayList<Book> books) {
        File[] list = path.listFiles();
        // Walks subfolders depth-first and appends to the caller's list, which is also returned;
        // names ending in upper-case .PDF are not matched.
        for (File file : list) {
            if (file.isDirectory()) {
                getFilesPdf(file, books);
            } else {
                if (file.getName().endsWith(".pdf")) {
                    Long file_size = file.length();
                    Book book = new Book(file.toString());
                    book.file_size = file_size;
                    book.settings = 0;
                    books.add(book);
                }
            }
        }
        return books;
    }
}
