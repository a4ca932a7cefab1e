/*
 * Shows a URL's image in an ImageView without blocking the main thread. DisplayImage tags the view
 * with the URL, and a pool thread downloads and decodes the bytes. The result is posted back to
 * the main looper, where it is set only if the view's tag still holds the same URL.
 */
package com.obdeza.phu_abookn;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows the image at a URL in an ImageView: fetched off the main thread, set on the main thread.
 */
public class ImageLoader {
    /**
     * At most two downloads run at once; later calls wait in the pool's queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ImageLoader(Context context) {
    }

    public void DisplayImage(final String url, final ImageView imageView) {
        // A recycled row may be asked for another image before this one arrives; the tag tells.
        imageView.setTag(url);
        executor.execute(new Runnable() {
            public void run() {
                Bitmap bmp = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(25 * 1000);
                    conn.setReadTimeout(25 * 1000);
                    InputStream in = conn.getInputStream();
                    bmp = BitmapFactory.decodeStream(in);
                    in.close();
                } catch (IOException e) {
                    Log.e("ImageLoader", url + ": " + e);
                }
                final Bitmap shown = bmp;
                handler.post(new Runnable() {
                    public void run() {
                        // A null bitmap leaves the view as it was, whether it came from an
                        // IOException or from bytes decodeStream cannot read. A later DisplayImage
                        // on the same view changes its tag, so this result is dropped.
                        if (shown != null && url.equals(imageView.getTag())) {
                            imageView.setImageBitmap(shown);
                        }
                    }
                });
            }
        });
    }
}
