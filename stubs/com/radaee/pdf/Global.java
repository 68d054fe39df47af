// Stand-in for the Radaee PDF engine library, which can't be had here.
package com.radaee.pdf;

import android.content.Context;

/** Library-wide settings. The stand-in writes no temporary files, so there is nothing to set up or remove. */
public class Global {
    public static int selColor = 0x400000ff;

    public static void Init(Context context) {
    }

    public static void RemoveTmp() {
    }
}
