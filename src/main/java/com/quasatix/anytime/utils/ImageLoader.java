/*
 * Fills ImageViews from URLs. load clears the view or sets a placeholder, then serves a
 * memory-cache hit at once. Otherwise it queues a task that reads the file cache or downloads into
 * it, rounds the corners if asked, caches the bitmap and posts it to the main thread. The static
 * imageViews map records the key each view last asked for, and a posted result is applied only
 * while the view still wants that key.
 */
package com.quasatix.anytime.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads image URLs into ImageViews on background threads. The downloaded files are kept in the
 * cache folder and the decoded bitmaps in memory, both shared by every loader, since the lists
 * make a new loader for each row.
 */
public class ImageLoader {

    /**
     * Capped at an eighth of the maximum heap and counted in bytes, since sizeOf returns each
     * bitmap's byte count. For example, a 256 MB heap allows 32 MB of bitmaps.
     */
    private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
            (int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            return bitmap.getByteCount();
        }
    };
    /**
     * At most three downloads or decodes run at once; later requests wait in the pool's queue.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(3);
    /** The URL each view waits for, so a recycled row never gets an older row's image. */
    private static final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private File cacheDir;

    public ImageLoader(Context context) {
        cacheDir = new File(context.getCacheDir(), "images");
        cacheDir.mkdirs();
    }

    public void displayImage(String url, ImageView imageView) {
        displayImage(url, imageView, 0);
    }

    /**
     * placeholderResId shows until the image comes; 0 for none.
     */
    public void displayImage(String url, ImageView imageView, int placeholderResId) {
        load(url, imageView, placeholderResId, false);
    }

    public void displaySpeakerImage(String url, ImageView imageView, ImageView.ScaleType scaleType) {
        imageView.setScaleType(scaleType);
        load(url, imageView, 0, false);
    }

    /**
     * With adjustViewBounds the view takes the image's proportions (the dedication banners);
     * without it the view keeps its own size (the list thumbnails).
     */
    public void displayRoundedCornersImage(String url, ImageView imageView, boolean adjustViewBounds) {
        imageView.setAdjustViewBounds(adjustViewBounds);
        load(url, imageView, 0, true);
    }

    private void load(final String url, final ImageView imageView, int placeholderResId, final boolean rounded) {
        if (placeholderResId != 0) {
            imageView.setImageResource(placeholderResId);
        } else {
            // Cleared first so a recycled view stops showing the previous image while this one
            // loads.
            imageView.setImageDrawable(null);
        }
        if (TextUtils.isEmpty(url)) {
            // Forgetting the view's key means an earlier load still in flight is no longer applied
            // to it.
            imageViews.remove(imageView);
            return;
        }
        // Plain and rounded versions of one URL get separate memory keys, e.g. "a.png" and
        // "a.png#rounded", but share one downloaded file.
        final String key = rounded ? url + "#rounded" : url;
        imageViews.put(imageView, key);
        Bitmap cached = memoryCache.get(key);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = getBitmap(url);
                // After a failed download or an undecodable file nothing is cached, and the view
                // keeps its placeholder or stays empty.
                if (bitmap == null) {
                    return;
                }
                if (rounded) {
                    bitmap = getRoundedCornerBitmap(bitmap);
                }
                memoryCache.put(key, bitmap);
                final Bitmap result = bitmap;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // If the view was given another URL since, this result is dropped but
                        // stays in the memory cache.
                        if (key.equals(imageViews.get(imageView))) {
                            imageView.setImageBitmap(result);
                        }
                    }
                });
            }
        });
    }

    /**
     * From the file cache, else downloaded into it first. Null when it can't be had.
     */
    private Bitmap getBitmap(String url) {
        File file = new File(cacheDir, String.valueOf(url.hashCode()));
        if (!file.exists()) {
            // Files are named by the URL's hash code. The body goes to a .part file that is
            // renamed only after it is fully read, so an interrupted download never sits under the
            // final name. On failure, the part file is deleted.
            File part = new File(cacheDir, file.getName() + ".part");
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(30000);
                connection.setReadTimeout(30000);
                connection.setInstanceFollowRedirects(true);
                InputStream in = connection.getInputStream();
                OutputStream out = new FileOutputStream(part);
                byte[] buffer = new byte[4096];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
                out.close();
                in.close();
                connection.disconnect();
                part.renameTo(file);
            } catch (Exception e) {
                part.delete();
                e.printStackTrace();
                return null;
            }
        }
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    private static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // The radius is a tenth of the shorter side, e.g. 30 px for a 400×300 image. The shader
        // fills the rounded rectangle with the source pixels, leaving the corners transparent.
        float radius = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 10f;
        canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
        return output;
    }
}
