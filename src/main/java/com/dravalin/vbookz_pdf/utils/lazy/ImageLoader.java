package com.dravalin.vbookz_pdf.utils.lazy;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.dravalin.vbookz_pdf.utils.BitmapBook;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Renders page thumbnails off the UI thread and keeps them in memory. A view only receives the
 * page it asked for last, so recycled grid cells and the moving seek-bar preview never show a
 * page that finished late.
 */
public class ImageLoader {

    private final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            return bitmap.getRowBytes() * bitmap.getHeight();
        }
    };
    private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    private static final ExecutorService executorService = Executors.newFixedThreadPool(2);
    private final Handler handler;

    public ImageLoader(Context context) {
        handler = new Handler(context.getMainLooper());
    }

    public void DisplayImage(final String path, final int page, final ImageView imageView, final String password) {
        final String key = path + "#" + page;
        imageViews.put(imageView, key);
        Bitmap cached = memoryCache.get(key);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                // Skips the render when the view has already moved on to another page.
                if (!key.equals(imageViews.get(imageView))) {
                    return;
                }
                final Bitmap bitmap = BitmapBook.getBitmapFromPage(path, page, password);
                if (bitmap != null) {
                    memoryCache.put(key, bitmap);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (key.equals(imageViews.get(imageView))) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }
}
