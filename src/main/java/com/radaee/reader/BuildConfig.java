package com.radaee.reader;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
