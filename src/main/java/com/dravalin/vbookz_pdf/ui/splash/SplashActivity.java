package com.dravalin.vbookz_pdf.ui.splash;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.dravalin.vbookz_pdf.R;
import com.dravalin.vbookz_pdf.ui.bookshelf.BookshelfActivity;

/**
 * Shows the splash image that matches the current orientation for DURATION, then replaces itself
 * with the bookshelf.
 */
public class SplashActivity extends Activity {
    // log tag
    private static final String LOG_TAG = SplashActivity.class.getSimpleName();

    private static final long DURATION = 2*1000; // 2 seconds

    /**
     * Set by a back press so the pending delayed task closes the splash without opening the
     * bookshelf.
     */
    private boolean backButtonIsPressed = false;

    private ImageView landscape = null;
    private ImageView portrait = null;

    /** Created on the main thread, so the delayed task runs on the UI thread. */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_splash);

        landscape = (ImageView) findViewById(R.id.landscapeImageView);
        portrait = (ImageView) findViewById(R.id.portraitImageView);

        final int orientation = getResources().getConfiguration().orientation;

        // Only the image for the current orientation stays. Any non-portrait value, including
        // undefined, keeps the landscape image.
        if (orientation == Configuration.ORIENTATION_PORTRAIT)
            landscape.setVisibility(View.GONE);
        else
            portrait.setVisibility(View.GONE);

        showNextActivity(DURATION);
    }

    /**
     * Closes the splash screen after the given delay and opens the bookshelf,
     * unless the user pressed back in the meantime.
     * @param ms delay in milliseconds
     */
    private void showNextActivity(final long ms) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs in both cases, so the splash never stays on the stack.
                finish();
                if(!backButtonIsPressed) {
                    Intent intent = new Intent(SplashActivity.this, BookshelfActivity.class);
                    startActivity(intent);
                }
            }
        }, ms);
    }

    @Override
    protected void onDestroy() {
        // A recreated splash (rotation) posts its own task, so this one must not also run.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        backButtonIsPressed = true;
        super.onBackPressed();
    }
}
