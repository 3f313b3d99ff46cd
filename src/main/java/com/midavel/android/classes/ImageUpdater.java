/*
 * Loads bitmaps into image views, first from a cache-only storage and, on a miss, from a
 * downloading storage on a two-thread pool. Results from the pool are applied through the
 * context's runOnUiThread, so the context must be an Activity. The silent variants compare the URL
 * stored in the view's tag with the requested one, skipping results meant for a view that has
 * since been reused, and the downloaded path cross-fades the new drawable in. update instead
 * toggles an image view, a progress bar and an optional error view. The pair of storages chosen in
 * the constructor is shared by every call.
 */
package com.midavel.android.classes;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.midavel.android.R;
import com.midavel.android.cache.CacheManager;
import com.midavel.android.cache.storage.AbstractStorage;
import com.midavel.tools.functional.Fn;
import com.makeramen.roundedimageview.RoundedDrawable;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageUpdater {

    private final Context context;
    private final ExecutorService   executorService;
    private final AbstractStorage   cacheOnlyStorage;
    private final AbstractStorage   downloadingStorage;

    public ImageUpdater(Context context) {
        this(context, true);
    }

    public ImageUpdater(Context context, boolean inMemory) {
        this.context            = context;
        // Both download paths share this pool, so at most two fetches run at once and further ones
        // wait in the queue.
        this.executorService    = Executors.newFixedThreadPool(2);

        // inMemory picks the storages that put a memory layer in front of disk; false uses
        // disk-only storages for both cache reads and downloads.
        this.cacheOnlyStorage      = inMemory ? CacheManager.getMemDiskStorage() : CacheManager.getDiskStorage();
        this.downloadingStorage    = inMemory ? CacheManager.getMemDiskHttpStorage() : CacheManager.getDiskHttpStorage();
    }

    public enum TagChecking {ENABLE, DISABLE}

    private static final DrawableFactory DEFAULT_DRAWABLE_FACTORY = (c, bitmap) -> new BitmapDrawable(c.getResources(), bitmap);

    public void updateSilently(String url, ImageView imageView, TagChecking checking) {
        updateSilently(url, imageView, checking, DEFAULT_DRAWABLE_FACTORY);
    }

    public void updateSilently(String url, ImageView imageView, TagChecking checking, DrawableFactory drawableFactory) {
        // The check is evaluated lazily, so in the download branch the tag is read after the fetch
        // finishes, and a view retagged in the meantime is left untouched.
        Fn.Procedure<Boolean> idCheck = () -> checking == TagChecking.DISABLE || avatarImageViewUrl(imageView).equals(url);

        // A cache hit is applied synchronously on the calling thread, without a fade.
        Bitmap presentedBitmap = cacheOnlyStorage.get(url, Bitmap.class);

        if (presentedBitmap == null) {
            executorService.submit(() -> {
                Bitmap downloadedBitmap = downloadingStorage.get(url, Bitmap.class);

                if (downloadedBitmap != null && idCheck.call()) {
                    // Rounded views receive the bitmap already cut into an oval before the factory
                    // wraps it.
                    Bitmap bitmap = (imageView instanceof RoundedImageView) ?
                            RoundedDrawable.fromBitmap(downloadedBitmap).setOval(true).toBitmap() :
                            downloadedBitmap;
                    fadeIn(imageView, drawableFactory.createDrawable(context, bitmap));
                }
            });

        } else if (checking == TagChecking.DISABLE || idCheck.call()) {
            imageView.setImageDrawable(drawableFactory.createDrawable(context, presentedBitmap));
        }
    }

    private void fadeIn(ImageView iv, Drawable nextDrawable) {
        ((Activity) context).runOnUiThread(() -> {
            // The transition starts from the current drawable, or from plain black when the view
            // is empty, so it always has two layers.
            TransitionDrawable tr = new TransitionDrawable(new Drawable[]{
                    iv.getDrawable() != null ? iv.getDrawable() : new ColorDrawable(Color.BLACK),
                    nextDrawable
            });

            tr.setCrossFadeEnabled(true);
            iv.setImageDrawable(tr);

            // The duration comes from an integer resource, in milliseconds as its name shows.
            int avatarFadeInDuration = context.getResources().getInteger(R.integer.avatarFadeInOnUploadMilliseconds);

            tr.startTransition(avatarFadeInDuration);
        });
    }

    private static final String avatarImageViewUrl(ImageView imageView) {
        // Callers must set the R.id.imageUpdaterUrlTag tag for tag checking to match; an absent
        // tag becomes an empty string, so equals never sees null.
        String url = (String) imageView.getTag(R.id.imageUpdaterUrlTag);

        if (url == null) {
            url = "";
        }

        return url;
    }

    public void update(String url, ImageView imageView, ProgressBar progressBar, TextView errorView) {
        // On a hit the image is shown, the progress bar is hidden and nothing else happens. On a
        // miss the image is hidden and the progress bar shown until the pooled fetch reports back.
        if (!updateFromCache(url, imageView, progressBar)) {
            imageView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);

            executorService.submit(() -> {
                Bitmap bitmap = downloadingStorage.get(url, Bitmap.class);

                ((Activity) context).runOnUiThread(() -> {
                    // A null bitmap means the fetch failed; the error text appears only when an
                    // error view was passed, and the progress bar is hidden in both cases.
                    if (bitmap != null) {
                        imageView.setImageBitmap(bitmap);

                        imageView.setVisibility(View.VISIBLE);
                    } else if (errorView != null) {
                        errorView.setText(R.string.error_load_image);
                        errorView.setVisibility(View.VISIBLE);
                    }

                    progressBar.setVisibility(View.GONE);
                });
            });
        }
    }

    public void updateFromCacheSilently(String url, ImageView imageView) {
        Bitmap bitmap = cacheOnlyStorage.get(url, Bitmap.class);

        // Reads the cache only and never downloads; nothing changes on a miss or when the view's
        // tag holds another URL.
        if (bitmap != null && avatarImageViewUrl(imageView).equals(url)) {
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Returns true only on a cache hit, after making the image visible; false leaves all views as
     * they were.
     */
    public boolean updateFromCache(String url, ImageView imageView, ProgressBar progressBar) {
        boolean result = false;
        Bitmap bitmap = cacheOnlyStorage.get(url, Bitmap.class);

        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            imageView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            result = true;
        }

        return result;
    }

    public interface DrawableFactory {
        Drawable createDrawable(Context context, Bitmap bitmap);
    }
}
