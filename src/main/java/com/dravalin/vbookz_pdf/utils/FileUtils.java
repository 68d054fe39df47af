/*
 * CreatePath takes a path name, and its body performs no action.
 */
package com.dravalin.vbookz_pdf.utils;

public class FileUtils {
    public static void CreatePath(String namePath) {
    }
}
