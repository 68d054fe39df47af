/*
 * Passes fixed license values to the given acattsandroid engine in one static call.
 */
package com.dravalin.vbookz_pdf.utils.tts_utils;

import com.acapelagroup.android.tts.acattsandroid;

public final class TTSLicense {
    public static void SetLicense(acattsandroid tts) {
        tts.setLicense(0L, 0L, "TTS_LICENSE_PLACEHOLDER");
    }
}
