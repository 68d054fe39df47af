/*
 * Extracts a voice-data zip, either the bundled asset or a file on disk, into the app's external
 * vBookzPDF Voice folder or a per-language subfolder of it. unzip streams each entry to disk and
 * reports progress to an optional DownloadFragment. When a non-empty path was given, it deletes
 * the source zip afterwards.
 */
package com.dravalin.vbookz_pdf.utils;

import android.content.Context;

import com.dravalin.vbookz_pdf.data.model.Language;
import com.dravalin.vbookz_pdf.ui.book.DownloadFragment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class Decompress {
    private String zip;
    private File folder;
    /**
     * Counts processed entries for progress; it is never reset, so a second unzip call on the same
     * object keeps counting from the previous total.
     */
    private int per = 0;
    /**
     * Both constructors set this to 1 when the zip path is non-empty; it tells unzip to delete
     * that file and to publish completion.
     */
    private int remove = 0;
    private Context context;
    public Decompress(Context context, String zipFile) {
        folder = context.getExternalFilesDir("vBookzPDF Voice");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        zip = zipFile;
        if (zipFile.length() > 0) {
            remove = 1;
        }
        this.context = context;
    }
    public Decompress(Context context, String zipFile, Language language) {
        folder =  new File(context.getExternalFilesDir("vBookzPDF Voice") + "/" + language.getProductId());
        if (!folder.exists()) {
            folder.mkdirs();
        }
        zip = zipFile;
        if (zipFile.length() > 0) {
            remove = 1;
        }
        this.context = context;
    }

    public boolean unzip(int default_zip, DownloadFragment downloadFragment) {
        try {
            ZipInputStream zin;
            // With 1 the bundled asset is read and the zip path is not used for extraction.
            if (default_zip == 1) {
                InputStream fin = context.getAssets().open("hq-lf-USEnglish-Heather-22khz.zip");
                zin = new ZipInputStream(fin);
            } else {
                FileInputStream fin = new FileInputStream(zip);
                zin = new ZipInputStream(fin);
            }
            if (downloadFragment != null) {
                // The progress maximum is the entry count of the file at zip, even when the asset
                // is extracted, so passing a fragment requires that path to name a readable
                // archive or the method returns false.
                ZipFile zipFile = new ZipFile(zip);
                downloadFragment.publishMaxProgres(zipFile.size());
                zipFile.close();
            }
            ZipEntry ze = null;

            while ((ze = zin.getNextEntry()) != null) {
                String zipEntryName = ze.getName();
                File file = new File(folder.getAbsolutePath(), zipEntryName);
                // skip entries that would end up outside the target folder
                if (!file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)) {
                    continue;
                }
                // Entries whose target already exists are neither overwritten nor counted toward
                // progress.
                if (!file.exists()) {
                    if (ze.isDirectory()) {
                        file.mkdirs();
                        if (downloadFragment != null) {
                            per++;
                            downloadFragment.publishProgress(per);
                        }
                    } else {
                        if (downloadFragment != null) {
                            per++;
                            downloadFragment.publishProgress(per);
                        }
                        byte[] buffer = new byte[1024];
                        int count;

                        FileOutputStream fileOutputStream = new FileOutputStream(file);
                        BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream, 1024);

                        // read stops at the end of the current entry; getNextEntry then moves to
                        // the next one.
                        while ((count = zin.read(buffer, 0, 1024)) != -1) {
                            bufferedOutputStream.write(buffer, 0, count);
                        }
                        bufferedOutputStream.flush();
                        bufferedOutputStream.close();
                        fileOutputStream.close();
                    }
                }
            }
            zin.close();
            // The zip is deleted and completion is published only after every entry has been
            // processed. Any exception ends the method with false and leaves the zip in place.
            if (remove == 1) {
                File file = new File(zip);
                file.delete();
                if (downloadFragment != null) {
                    downloadFragment.publishComplite();
                }
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

}
