/*
 * Checks the splash screen started from the launcher intent. One test confirms that the portrait
 * image is shown and the landscape one is gone, that the activity is still alive at 1900 ms, and
 * that it is finishing with BookshelfActivity as the next started activity by 2000 ms. The other
 * confirms that Back during the splash finishes it without starting anything.
 */
package com.dravalin.vbookz_pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;

import com.dravalin.vbookz_pdf.ui.bookshelf.BookshelfActivity;
import com.dravalin.vbookz_pdf.ui.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The launcher's splash shows the portrait image, then hands over to the shelf after 2 s. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Builds the splash from the package's own launch intent, as the home screen would, and runs
     * it through setup() (create, start, resume) before returning it.
     */
    private SplashActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
    }

    @Test
    public void portraitImageThenShelfAfterTwoSeconds() {
        // Taken before launch, so the 1900 ms wait below is measured from the start and not from
        // whenever setup() finished.
        long launched = SystemClock.uptimeMillis();
        SplashActivity splash = launch();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.portraitImageView).getVisibility());
        assertEquals(View.GONE, splash.findViewById(R.id.landscapeImageView).getVisibility());
        // Drawing the first frames may already have moved the clock on: count from the launch.
        ShadowLooper.idleMainLooper(launched + 1900 - SystemClock.uptimeMillis(), TimeUnit.MILLISECONDS);
        // At 1900 ms the handover is still pending, and the next 100 ms brings the clock to the
        // 2000 ms mark.
        assertFalse(splash.isFinishing());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(splash.isFinishing());
        assertEquals(BookshelfActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backDuringSplashOpensNothing() {
        SplashActivity splash = launch();
        // Back is pressed before the delayed handover runs, and then the full 2 s is idled so that
        // any pending start would have fired.
        splash.onBackPressed();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
