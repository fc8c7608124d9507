package com.quadarix.core;

import android.graphics.Bitmap;

import java.lang.ref.WeakReference;

/**
 * Fetches images by URL through an {@link ImageLoader}, which keeps them on disk under the API
 * key. The callback gets the bitmap, or null with the error.
 */
final class ImageProvider {

    void loadImageAsync(String url, LoadCallback<Bitmap> callback) {
        // Each call makes a new loader, which holds the context only weakly.
        ImageLoader loader = new ImageLoader(new WeakReference<>(QuadaRix.getContext()), url, QuadaRix.getAPIKey());
        loader.load(url, callback);
    }
}
