/*
 * Deletes voice data from an app-specific external files directory, keeping entries named in the
 * given bought-language list and two fixed names. execute builds the loader and shows it through a
 * non-cancelable dialog fragment that carries the listener. loadInBackground walks only the
 * directory's top-level entries, removing directories recursively and plain files directly, then
 * calls publishComplite.
 */
package com.dravalin.vbookz_pdf.ui.book.utils.delete_utils;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.dravalin.vbookz_pdf.ui.book.utils.AbstractTaskLoader;
import com.dravalin.vbookz_pdf.ui.book.utils.ITaskLoaderListener;

import java.io.File;
import java.util.ArrayList;

public class DeleteFragment extends AbstractTaskLoader {

    private static String LOG_TAG = "DeleteFragment";
    private static String url_adress = "";

    private Context context = null;
    ArrayList<String> boughtLanguages = null;

    protected DeleteFragment(Context context, ArrayList<String> bLangs) {
        super(context);
        this.context = context;
        this.boughtLanguages = bLangs;
    }

    public static void execute(FragmentActivity fragmentActivity, ITaskLoaderListener taskLoaderListener, ArrayList<String> bLangs)
    {
        DeleteFragment loader = new DeleteFragment(fragmentActivity, bLangs);
        new TaskDeleteDialogFragment.Builder(fragmentActivity, loader).setCancelable(false).setTaskLoaderListener(taskLoaderListener).show();
    }

    @Override
    public Object loadInBackground()
    {
        File path = new File(""+context.getExternalFilesDir("vBookzPDF Voice"));

        if(path.exists()) {
            File[] files = path.listFiles();

            for (int i = 0; i < files.length; i++) {
                // Names must match exactly and case-sensitively to be kept, so any other top-level
                // entry is deleted.
                if(!inBoughtLanguages(files[i].getName()) && !files[i].getName().equals("hq-lf-USEnglish-Heather-22khz") && !files[i].getName().equals("vbookz.pdf.lang.english_us")){
                    // This rebuilds the same entry as files[i] from the directory path and the
                    // entry's name.
                    File f = new File(context.getExternalFilesDir("vBookzPDF Voice")+"/"+files[i].getName());
                    if(f.isDirectory()){
                        DeleteRecursive(f, true);
                    }else{
                        if(f.exists()){
                            f.delete();
                        }
                    }
                }
            }

            // Completion is only published when the directory exists; otherwise the method returns
            // null without publishing.
            publishComplite();
        }
        return null;
    }

    /**
     * Children are removed before their parent because File.delete fails on a non-empty directory;
     * with deleteFolders false the given directory stays but everything beneath it is removed.
     */
    void DeleteRecursive(File fileOrDirectory, boolean deleteFolders) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles()){
                DeleteRecursive(child, true);
            }

        if(deleteFolders){
            fileOrDirectory.delete();
        }
    }

    /**
     * A null list counts nothing as bought, so only the two fixed names survive.
     */
    private boolean inBoughtLanguages(String f){
        boolean boughtLang = false;
        if(boughtLanguages != null) {
            for (int i = 0; i < boughtLanguages.size(); i++) {
                if (boughtLanguages.get(i).equals(f)) {
                    boughtLang = true;
                    break;
                }
            }
        }
        return boughtLang;
    }

    @Override
    public Bundle getArguments() {
        return null;
    }

    @Override
    public void setArguments(Bundle bundle) {

    }
}
