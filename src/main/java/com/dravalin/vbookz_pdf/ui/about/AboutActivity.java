/*
 * Displays the about screen, whose layout holds both a landscape and a portrait background image;
 * onCreate inflates it and hides whichever image does not match the orientation reported by the
 * current configuration.
 */
package com.dravalin.vbookz_pdf.ui.about;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dravalin.vbookz_pdf.R;

/**
 * <p>
 * AboutActivity.java
 * </p>
 * The about screen. Shows the background image matching the current orientation.
 */
public class AboutActivity extends Activity {
    private static final String LOG_TAG = AboutActivity.class.getSimpleName();
    private ImageView landscape = null;
    private ImageView portrait = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_about);
        landscape = (ImageView) findViewById(R.id.imageViewAboutBgLandscape);
        portrait = (ImageView) findViewById(R.id.imageViewAboutBgPortrait);
        Configuration config = getResources().getConfiguration();
        // Any orientation other than portrait, including undefined or square, keeps the landscape
        // image and hides the portrait one.
        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            landscape.setVisibility(View.GONE);
        } else {
            portrait.setVisibility(View.GONE);
        }
    }
}
