package com.dravalin.vbookz_pdf;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
