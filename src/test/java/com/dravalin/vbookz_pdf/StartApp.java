package com.dravalin.vbookz_pdf;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.dravalin.vbookz_pdf.ui.bookshelf.BookshelfActivity;
import com.dravalin.vbookz_pdf.ui.bookshelf.view.BookView;
import com.dravalin.vbookz_pdf.ui.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.List;

/**
 * The start: Robolectric plays Android's part. It launches the app as the launcher does (or, given
 * -Dpdf=FILE, hands that file to the shelf as a VIEW intent, as Android does when a user opens a PDF
 * with the app), lets the splash time pass, waits for the shelf to load, prints the books on it and
 * saves a screenshot of each screen in target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        String pdf = System.getProperty("pdf", "");
        BookshelfActivity shelf;
        if (pdf.isEmpty()) {
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
            System.out.println("screen: " + TestSupport.screenshot(splash, "1-splash"));
            ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
            Intent next = shadowOf(splash).getNextStartedActivity();
            shelf = Robolectric.buildActivity(BookshelfActivity.class, next).setup().get();
        } else {
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(pdf).getAbsoluteFile()));
            shelf = Robolectric.buildActivity(BookshelfActivity.class, view).setup().get();
        }
        final BookshelfActivity activity = shelf;
        TestSupport.waitUntil(() -> books(activity).size() > 1);
        for (BookView book : books(activity)) {
            System.out.println("on the shelf: " + (book.book.settings == 1 ? "[settings]" : new File(book.book.getFindingFile()).getName()));
        }
        System.out.println("screen: " + TestSupport.screenshot(activity, "2-library"));
    }

    private static List<BookView> books(BookshelfActivity activity) {
        return TestSupport.findAll(activity.findViewById(R.id.bookshelfListView), BookView.class);
    }
}
