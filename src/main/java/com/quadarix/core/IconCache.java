/*
 * Keeps one process-wide store of icon bitmaps: an in-memory LRU cache keyed by LruCacheKey
 * objects, a map from the string keys given to callers (an MD5 of the pixels or a hash of url and
 * size) to those LruCacheKey objects, and a disk cache opened in the background. The create, load
 * and scale methods build a bitmap on a background task, derive its string key, register it in
 * keysByUrl and in memory and/or on disk, and report the key through notifyResult. Lookups resolve
 * the string key through keysByUrl first, then read memory or disk, and fall back to placeholder
 * bitmaps. Url and marker loads share pendingKeys to answer repeat requests without fetching
 * again, and all disk access is serialized on one lock. getInstance creates the shared instance;
 * release empties both caches and drops it.
 */
package com.quadarix.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.jakewharton.disklrucache.DiskLruCache;
import com.quadarix.core.errors.MIError;
import com.quadarix.core.errors.MIErrorEnum;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

/**
 * Reached only through getInstance, since the constructor is private; after release the next
 * getInstance builds a fresh instance with new placeholders and reopens the disk cache.
 */
final class IconCache
{
    /**
     * Resource ids used by the constructor to build the placeholder bitmaps once.
     */
    static final int errorIconId = R.drawable.misdk_ic_error_24dp;
    static final int defaultMarkerId = R.drawable.misdk_default_marker;
    static final int defaultPatchId = R.drawable.misdk_default_patch;

    /**
     * Guarded by the class monitor, because both getInstance and release are static synchronized.
     */
    private static IconCache instance = null;

    /**
     * Weighed in kB by the weigher given in the constructor; bitmaps can be evicted, so a key
     * still present in keysByUrl may yield null here.
     */
    private final LruMemoryCache<Bitmap> memoryCache;
    /**
     * Null until the background open in the constructor completes, and null again after release;
     * each read and write checks it under lock before use.
     */
    private DiskLruCache diskCache;
    /**
     * Serializes the disk cache open, reads, writes and deletion across threads.
     */
    private final Object lock;

    /**
     * Side in pixels of the square default icons and of unsized resource and drawable icons, taken
     * from the default icon height converted from dp.
     */
    private final int iconSize;
    private final Bitmap defaultIcon;
    private final Bitmap debugIcon;
    private final Bitmap defaultPatch;
    /**
     * Maps each string key handed to callers to the LruCacheKey used in memoryCache; entries are
     * only added by the create, load and scale methods and only removed all at once by release.
     */
    private final HashMap<String, LruCacheKey<Bitmap>> keysByUrl;
    /**
     * Keys of url and marker loads already started; guarded by synchronizing on the set itself,
     * since the loads run on worker threads.
     */
    private final HashSet<String> pendingKeys;

    /**
     * Pixel size of each marker produced by loadScaledIcon, stored under that marker's string key.
     */
    private final HashMap<String, MPIconSize> iconSizes;


    private IconCache()
    {
        diskCache = null;
        lock = new Object();
        long maxMem = Runtime.getRuntime().maxMemory();
        // Divides by 1000, not 1024, so a 256,000,000-byte heap gives 256,000 kB and a cache
        // budget of 32,000.
        int kb = (int) (maxMem / 1000); // The amount of memory available for this app in kB

        // Limit cache size to 1/8 of available memory
        int cacheSize = kb / 8;

        // The weigher reports each bitmap's allocation in the same kB unit as cacheSize; a 100x100
        // ARGB_8888 bitmap holds 40,000 bytes and weighs 40.
        memoryCache = new LruMemoryCache<Bitmap>(cacheSize, bitmap -> bitmap.getAllocationByteCount() / 1000);
        keysByUrl = new HashMap<String, LruCacheKey<Bitmap>>();
        iconSize = DensityUtils.dpToPx(DefaultStyles.defaultIconSize.getHeight());
        // The placeholders are rendered once here; defaultPatch uses a fixed 400x400 rather than
        // iconSize.
        defaultIcon = ResourceBitmapLoader.fromResource(defaultMarkerId, 0, iconSize, iconSize, true, true);
        debugIcon = ResourceBitmapLoader.fromResource(errorIconId, 0, iconSize, iconSize, true, true);
        defaultPatch = ResourceBitmapLoader.fromResource(defaultPatchId, 0, 400, 400, false, false);
        pendingKeys = new HashSet<String>(100);
        iconSizes = new HashMap<String, MPIconSize>();

        // The disk cache is opened off the calling thread, so disk reads and writes that run
        // before this task finishes see diskCache as null and are skipped.
        MainThreadExecutor.runAsync(() ->
        {
            synchronized(lock)
            {
                try
                {
                    // One value per entry, which is why reads and writes use stream index 0, with
                    // a size limit of 500,000,000 bytes in the "bitmaps" cache directory.
                    diskCache = DiskLruCache.open(CacheFiles.getDirectory("bitmaps"), 593, 1, 500000000);
                }
                catch (IOException e)
                {
                    // If opening fails, diskCache stays null and only the memory cache is used.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Writes the bitmap only when no entry exists yet under the key; an existing entry is kept and
     * its snapshot closed so the entry is not left open.
     */
    private void saveToDisk(String key, Bitmap bitmap)
    {
        synchronized(lock)
        {
            if (diskCache != null && !diskCache.isClosed())
            {
                try
                {
                    DiskLruCache.Snapshot savedBitmap = diskCache.get(key);

                    if (savedBitmap == null)
                    {
                        writeBitmap(bitmap, diskCache.edit(key));
                    }
                    else
                    {
                        savedBitmap.close();
                    }
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Lazily creates the single instance; the class-level lock makes concurrent first calls build
     * only one.
     */
    public static synchronized IconCache getInstance()
    {
        if (instance == null)
        {
            instance = new IconCache();
        }
        return instance;
    }

    /**
     * Clears the key map and evicts all bitmaps, then deletes the whole disk cache under lock
     * before dropping the instance.
     */
    static synchronized void release()
    {
        if (instance != null)
        {
            if (instance.memoryCache != null)
            {
                instance.keysByUrl.clear();
                instance.memoryCache.evictAll();
            }

            synchronized(instance.lock)
            {
                if (instance.diskCache != null && !instance.diskCache.isClosed())
                {
                    try
                    {
                        instance.diskCache.delete();
                        instance.diskCache = null;
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Reached even when deleting the disk cache threw, so the next getInstance always builds a
        // new instance.
        instance = null;
    }

    /**
     * Registration guard: computeMd5 returns an empty string for a null bitmap or when MD5 is
     * unavailable, and such keys are never stored.
     */
    private boolean isNonEmpty(String toCheck)
    {
        return !toCheck.isEmpty();
    }

    /**
     * Looks only at memory, not disk; an unknown key and an evicted bitmap both return
     * defaultPatch tagged "default_patch".
     */
    IconResult getIconOrDefaultPatch(String url)
    {
        Bitmap icon = null;
        LruCacheKey<Bitmap> key = keysByUrl.get(url);
        if (key != null)
        {
            icon = memoryCache.get(key);
        }
        if (icon != null)
        {
            return new IconResult(icon, url);
        }
        else
        {
            return new IconResult(defaultPatch, "default_patch");
        }
    }

    /**
     * Returns the size recorded by loadScaledIcon, or null for keys it never recorded.
     */
    MPIconSize getIconSize(String url)
    {
        if (iconSizes.containsKey(url))
        {
            return iconSizes.get(url);
        }
        return null;
    }

    /**
     * Hashes the raw pixel bytes, so bitmaps with identical pixels get the same key whatever their
     * source. Each digest byte becomes two hex digits, so a normal result has 32 lowercase
     * characters.
     */
    String computeMd5(Bitmap bitmap)
    {
        if (bitmap == null)
        {
            return "";
        }

        // getAllocationByteCount is at least the pixel byte count, so copyPixelsToBuffer has room;
        // any spare bytes stay zero and are hashed too.
        ByteBuffer buffer = ByteBuffer.allocate(bitmap.getAllocationByteCount());
        bitmap.copyPixelsToBuffer(buffer);

        byte[] pixels = buffer.array();

        byte[] digest;
        try
        {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(pixels);
            digest = md.digest();
        }
        catch (NoSuchAlgorithmException e)
        {
            digest = new byte[0];
        }

        final StringBuilder builder = new StringBuilder();
        for (byte b : digest)
        {
            // %02X prints each signed byte as two hex digits, so a byte of -85 becomes "AB" and
            // then "ab".
            builder.append(String.format("%02X", b));
        }
        // Locale.ROOT keeps the lowercase step independent of the device locale.
        return builder.toString().toLowerCase(Locale.ROOT);
    }

    /**
     * Decodes the stored PNG under lock; returns null when the disk cache is absent or closed,
     * holds no entry for the key, or the read throws an IOException.
     */
    private Bitmap readDiskBitmap(String key)
    {
        synchronized(lock)
        {
            Bitmap bitmap = null;
            if (diskCache != null && !diskCache.isClosed())
            {
                try
                {
                    DiskLruCache.Snapshot savedBitmap = diskCache.get(key);
                    if (savedBitmap != null)
                    {
                        bitmap = BitmapFactory.decodeStream(new BufferedInputStream(savedBitmap.getInputStream(0), 1000000));
                        savedBitmap.close();
                    }
                }
                catch (IOException e)
                {
                    // Only logs when a message exists, since LogE is passed the message text.
                    if(e.getMessage() != null)
                        MPDebugLog.LogE("IconCache", e.getMessage());
                }
            }
            return bitmap;
        }
    }

    /**
     * Writes the bitmap as a PNG into stream 0 of the edit and commits it; an IOException inside
     * the block aborts the edit so no partial entry is published.
     */
    private void writeBitmap(Bitmap bitmap, DiskLruCache.Editor editor) throws IOException
    {
        try(OutputStream out = new BufferedOutputStream(editor.newOutputStream(0), 1000000))
        {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            // Flushing before commit makes the 1,000,000-byte buffer reach the entry's file before
            // the entry becomes visible.
            out.flush();
            editor.commit();
        }
        catch (IOException e)
        {
            editor.abort();
        }
    }

    /**
     * Same memory-only lookup as getIconOrDefaultPatch, but falls back to getPlaceholder tagged
     * "default".
     */
    IconResult getIconOrDefault(String url)
    {
        Bitmap icon = null;
        LruCacheKey<Bitmap> key = keysByUrl.get(url);
        if (key != null)
        {
            icon = memoryCache.get(key);
        }
        if (icon != null)
        {
            return new IconResult(icon, url);
        }
        return new IconResult(getPlaceholder(), "default");
    }

    /**
     * Checks only keysByUrl, so it stays true after the bitmap has been evicted from memory.
     */
    public boolean contains(String url)
    {
        return keysByUrl.containsKey(url);
    }

    /**
     * Rebuilds the icon for the given key and size. The request is scaled by a given density so that we produce a
     * crisp icon for the display.
     * @param key The current image id (might be an md5 hash or an url).
     * @param density The density to scale by.
     * @param size The size requested.
     * @param callback Will provide the key of the reloaded bitmap.
     */
    void reloadForSize(String key, Float density, MPIconSize size, ModelCallback<String> callback)
    {
        // Keys unknown to the cache are ignored and the callback is never called.
        LruCacheKey<Bitmap> bitmapKey = keysByUrl.get(key);

        if (bitmapKey == null)
        {
            return;
        }

        // Mutate the density to account for the current pixel density used to render it. We compare the scaled floats
        // to catch cases where the icon would change.
        density = (density == null ? 1.0f : density) * DensityUtils.getDensity();

        // Returns early when no size was requested, or when the stored key has a density and both
        // sizes scale to the same pixels; a key without a density is rebuilt for any size asked.
        if (size == null || (bitmapKey.getDensity() != null && bitmapKey.getSize().scaleUp(bitmapKey.getDensity()).equals(size.scaleUp(density)))) // No change needed
        {
            return;
        }

        // Only url keys that match the image endpoint, with the image flag enabled, are fetched
        // again; the density passed already includes the display density, so a 24x24 request at
        // density 1 on a 3.0 display asks for 72x72.
        if (bitmapKey.getUrl() != null && ImageFlags.isEnabled(null) && MPConstants.IMAGE_ENDPOINT.matcher(bitmapKey.getUrl()).matches())
        {
            // The icon comes from the image endpoint, which can deliver it in the requested size
            loadIconFromUrl(bitmapKey.getUrl(), size.getWidth(), size.getHeight(), 1 , density, callback);
        }
        else
        {
            // We have to do it manually
            Bitmap currentBitmap = memoryCache.get(bitmapKey);
            // Other keys are resized from the bitmap in memory; scaleBitmapTo applies the same
            // density and stores the result under a new MD5 key, which the callback receives.
            scaleBitmapTo(currentBitmap, size.getWidth(), size.getHeight(), density, callback);
        }
    }

    /**
     * Returns the error icon in developer mode and the default marker otherwise.
     */
    Bitmap getPlaceholder()
    {
        if (MPDebugLog.isDeveloperMode())
        {
            return debugIcon;
        }
        else
        {
            return defaultIcon;
        }
    }

    /**
     * Reads only the disk copy, not memoryCache, so icons that were only put in memory, such as
     * those from createIconFromResource, return the placeholder here.
     */
    Bitmap getScaledIcon(String key, double zoom)
    {
        Bitmap bitmap = null;
        LruCacheKey<Bitmap> bitmapKey = keysByUrl.get(key);

        if (bitmapKey != null)
        {
            bitmap = readDiskBitmap(bitmapKey.getKey());
        }

        if (bitmap != null) // The bitmap was found on disk
        {
            // Large bitmaps shown at a zoom level below 20 are cut to a quarter of each side, e.g.
            // 1600x1200 becomes 400x300.
            if (shouldDownscale((float) zoom, bitmap.getHeight(), bitmap.getWidth()))
            {
                return Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 4, bitmap.getHeight() / 4, true);
            }
            return bitmap;
        }
        return getPlaceholder();
    }

    /**
     * Retrieves the bitmap from the cache in the background and deliver the result thru the ready-listener.
     * @param key The key to look for.
     * @param readyListener Will provide the bitmap and its key to the listener.
     */
    void getIconAsync(String key, OnResultAndDataReadyListener<IconResult> readyListener)
    {
        // Captured before the hop to the worker, so the listener is called on the main thread only
        // when the request came from it.
        final boolean isMainThread = MainThreadExecutor.isMainThread();
        MainThreadExecutor.runAsync(() ->
        {
            LruCacheKey<Bitmap> bitmapKey = keysByUrl.get(key);

            if (bitmapKey == null) // not present in cache
            {
                if (isMainThread)
                {
                    MainThreadExecutor.runOnMainThread(() -> readyListener.onResult(new IconResult(getPlaceholder(), "default"), null));
                }
                else
                {
                    // A background caller gets the listener on the worker thread.
                    readyListener.onResult(new IconResult(getPlaceholder(), "default"), null);
                }
                return;
            }

            final Bitmap icon = memoryCache.get(bitmapKey); // if it was evicted, null will be returned

            if (isMainThread)
            {
                MainThreadExecutor.runOnMainThread(() -> readyListener.onResult(new IconResult(icon, key), null));
            }
            else
            {
                readyListener.onResult(new IconResult(icon, key), null);
            }
        });
    }

    /**
     * Renders the resource as a square of iconSize times density (48 px at density 2 becomes 96
     * px), keys it by pixel MD5 and keeps it in memory only. The key records density 1.0 when none
     * is given and the unscaled iconSize.
     */
    void createIconFromResource(int resId, int tint, Float density, ModelCallback<String> callback)
    {
        MainThreadExecutor.runAsync(() ->
        {
            Bitmap bitmap;

            if (density == null || density == 1)
            {
                bitmap = ResourceBitmapLoader.fromResource(resId, tint, iconSize, iconSize, true, true);
            }
            else
            {
                bitmap = ResourceBitmapLoader.fromResource(resId, tint, (int) (iconSize * density), (int) (iconSize * density), true, true);
            }

            final String md5 = computeMd5(bitmap);
            // The supplier repeats the same rendering, so the key can regenerate an identical
            // bitmap from the same inputs.
            final LruCacheKey<Bitmap> key = new LruCacheKey<Bitmap>(md5, null, (density == null ? 1.0f : density), new MPIconSize(iconSize, iconSize), () ->
            {
                if (density == null || density == 1)
                {
                    return ResourceBitmapLoader.fromResource(resId, tint, iconSize, iconSize, true, true);
                }
                else
                {
                    return ResourceBitmapLoader.fromResource(resId, tint, (int) (iconSize * density), (int) (iconSize * density), true, true);
                }
            });

            // An empty digest leaves the bitmap unregistered; notifyResult then reports the MD5
            // error, or the null-bitmap error when rendering failed.
            if (isNonEmpty(md5))
            {
                keysByUrl.put(md5, key);
                memoryCache.put(key, bitmap);
            }
            notifyResult(md5, bitmap, callback);
        });
    }

    /**
     * Same flow as createIconFromResource, starting from a drawable that the supplier keeps a
     * reference to.
     */
    void createIconFromDrawable(Drawable drawable, int tint, Float density, ModelCallback<String> callback)
    {
        MainThreadExecutor.runAsync(() ->
        {
            Bitmap bitmap;

            if (density == null || density == 1)
            {
                bitmap = ResourceBitmapLoader.fromDrawable(drawable, tint, iconSize, iconSize, true);
            }
            else
            {
                bitmap = ResourceBitmapLoader.fromDrawable(drawable, tint, (int) (iconSize * density), (int) (iconSize * density), true);
            }

            final String md5 = computeMd5(bitmap);
            final LruCacheKey<Bitmap> key = new LruCacheKey<Bitmap>(md5, null, (density == null ? 1.0f : density), new MPIconSize(iconSize, iconSize), () ->
            {
                if (density == null || density == 1)
                {
                    return ResourceBitmapLoader.fromDrawable(drawable, tint, iconSize, iconSize, true);
                }
                else
                {
                    return ResourceBitmapLoader.fromDrawable(drawable, tint, (int) (iconSize * density), (int) (iconSize * density), true);
                }
            });

            if (isNonEmpty(md5))
            {
                keysByUrl.put(md5, key);
                memoryCache.put(key, bitmap);
            }
            notifyResult(md5, bitmap, callback);
        });
    }

    /**
     * Builds the fetch url, derives a cache key, guards against repeat requests, then fetches on a
     * worker thread. With width 24, height 24 and density 2 the sizes become 48x48 and the key is
     * the hash code of "url@48x48".
     */
    void loadIconFromUrl(String requestedUrl, int width, int height, int imageFitMode, Float density, ModelCallback<String> callback)
    {
        String url = null;

        if (density == null)
        {
            density = 1.0f;
        }

        int scaledHeight = (int) (height * density);
        int scaledWidth = (int) (width * density);

        // A null requestedUrl leaves url null, which is reported as a network error below.
        if (requestedUrl != null)
        {
            // Determine url based on icon type
            if (MPConstants.IMAGE_ENDPOINT.matcher(requestedUrl).matches())
            {
                Uri.Builder uri = Uri.parse(requestedUrl).buildUpon();
                // Size parameters are only added when both scaled sizes are positive; fitMode is
                // appended either way.
                if (scaledHeight > 0 && scaledWidth > 0)
                {
                    uri.appendQueryParameter("height", Integer.toString(scaledHeight));
                    uri.appendQueryParameter("width", Integer.toString(scaledWidth));
                }
                uri.appendQueryParameter("fitMode", ImageFitMode.fromScaleType(imageFitMode).toLowerCase());

                url = uri.build().toString();
            }
            else
            {
                url = requestedUrl;
            }
        }

        // The cache key hashes the raw requested url together with the scaled pixel sizes, so the
        // same url at another density or size gets its own entry.
        final String key = Integer.toString((requestedUrl + "@" + scaledHeight + "x" + scaledWidth).hashCode());

        if (url == null)
        {
            callback.onResult(null, new MIError(MIErrorEnum.NETWORK_ERROR, "Could not fetch image with url: " + requestedUrl + ", and the given sizes: h:" + height + " w:" + width));
            return;
        }

        // A repeated request is answered with the key at once, even while the first load is still
        // running, so the key may not resolve in keysByUrl yet.
        synchronized(pendingKeys)
        {
            if (pendingKeys.contains(key))
            {
                callback.onResult(key, null);
                return;
            }
            // Keys are removed only when their load fails, so a later request for the same url and
            // size is answered from this set rather than fetched again.
            pendingKeys.add(key);
        }

        final String finalUrl = url;
        final float finalDensity = density;
        MainThreadExecutor.runAsync(() ->
        {
            // Blocks this worker thread until the image provider responds; fetchScaledImage
            // applies the same density to width and height.
            Bitmap bitmap = fetchScaledImage(finalUrl, width, height, finalDensity);

            if (keysByUrl.containsKey(key)) // Already cached under this key
            {
                notifyResult(key, bitmap, callback);
            }

            // The key records the unscaled size and the density separately; its supplier fetches
            // the same url again.
            final LruCacheKey<Bitmap> cacheKey = new LruCacheKey<Bitmap>(key, requestedUrl, finalDensity, new MPIconSize(width, height), () -> fetchScaledImage(finalUrl, width, height, finalDensity));

            // Failed fetches are not registered, and their pending key is dropped below so a later
            // call tries again.
            if (isNonEmpty(key) && bitmap != null)
            {
                keysByUrl.put(key, cacheKey);
                memoryCache.put(cacheKey, bitmap);
            }
            synchronized(pendingKeys) { if (bitmap == null) pendingKeys.remove(key); }
            notifyResult(key, bitmap, callback);
        });
    }

    /**
     * Fetches a marker sized from real-world metres and stores it on disk and in keysByUrl, but
     * does not put it in memoryCache; getScaledIcon reads it back from disk.
     */
    void loadScaledIcon(String url, double aspectRatio, ModelCallback<String> callback, double widthMeters, double heightMeters)
    {
        // The aspect ratio and the size in metres take part in the hash, so one url gives a separate
        // disk entry for each marker size.
        final String key = Integer.toString((url + "@" + aspectRatio + "x" + widthMeters + "x" + heightMeters).hashCode());

        synchronized(pendingKeys)
        {
            if (pendingKeys.contains(key))
            {
                callback.onResult(key, null);
                return;
            }
            pendingKeys.add(key);
        }

        MainThreadExecutor.runAsync(() ->
        {
            Bitmap bitmap = fetchMarkerBitmap(url, aspectRatio, widthMeters, heightMeters);
            synchronized(pendingKeys) { if (bitmap == null) pendingKeys.remove(key); }

            // A failed fetch is answered with notifyResult's error.
            if (bitmap != null)
            {
                // Recorded even when the key was already registered, so the latest fetched size
                // wins.
                iconSizes.put(key, new MPIconSize(bitmap.getWidth(), bitmap.getHeight()));
                if (!keysByUrl.containsKey(key)) // Not previously cached
                {
                    // The size stored is the metres truncated to int, so 2.5 m becomes 2; the
                    // supplier reads the bitmap back from disk.
                    final LruCacheKey<Bitmap> cacheKey = new LruCacheKey<Bitmap>(key, url, 1.0f, new MPIconSize((int) widthMeters, (int) heightMeters), () -> readDiskBitmap(key));

                    if (isNonEmpty(key))
                    {
                        keysByUrl.put(key, cacheKey);
                        saveToDisk(cacheKey.getKey(), bitmap);
                    }
                }
            }
            notifyResult(key, bitmap, callback);
        });
    }

    /**
     * Turns the provider's asynchronous load into a blocking call with a one-count latch; the
     * one-element array carries the result out of the lambda. A nonzero width or height that
     * differs from the bitmap triggers scaling, so 100x100 asked as 48x48 is scaled.
     */
    private Bitmap fetchImage(String fetchUrl, int width, int height)
    {
        CountDownLatch latch = new CountDownLatch(1);
        final Bitmap[] result = new Bitmap[1];
        QuadaRix.getImageProvider().loadImageAsync(fetchUrl, (bitmap, e) ->
        {
            // A null bitmap, or a size it cannot be scaled to, leaves the result null; the latch is
            // released either way.
            if (bitmap != null)
            {
                if ((bitmap.getWidth() != width && width != 0) || (bitmap.getHeight() != height && height != 0))
                {
                    try
                    {
                        // A zero side asked together with a differing other side, such as 0x48 on
                        // a 100x100 bitmap, throws here and leaves the result null.
                        result[0] = Bitmap.createScaledBitmap(bitmap, width, height, true);
                    }
                    catch (IllegalArgumentException ignore)
                    {
                    }
                }
                else
                {
                    result[0] = bitmap;
                }
            }
            latch.countDown();
        });
        try
        {
            latch.await();
        }
        catch (InterruptedException e)
        {
            // Restores the interrupt flag and returns null without waiting further.
            Thread.currentThread().interrupt();
            return null;
        }
        return result[0];
    }

    /**
     * Multiplies both sides by the density unless it is null or 1, truncating, so 24 at density
     * 1.5 becomes 36.
     */
    private Bitmap fetchScaledImage(String fetchUrl, int width, int height, Float density)
    {
        if (density != null && density != 1.0f)
        {
            return fetchImage(fetchUrl, (int) (width * density), (int) (height * density));
        }
        else
        {
            return fetchImage(fetchUrl, width, height);
        }
    }

    /**
     * Loads the marker image, fits it inside pixel limits derived from metres while keeping its
     * shape, then stretches it toward the requested aspect ratio. For a 200x100 bitmap with 1.4 m
     * by 0.7 m the limits are 100x50, both factors are 2, the fit gives 100x50, and an aspect
     * ratio of 4 widens it to 200x50.
     */
    private Bitmap fetchMarkerBitmap(String url, double aspectRatio, double widthMeters, double heightMeters)
    {
        CountDownLatch latch = new CountDownLatch(1);

        final Bitmap[] result = new Bitmap[1];
        ImageLoader loader = new ImageLoader(new WeakReference<>(QuadaRix.getContext().getApplicationContext()), url, QuadaRix.getAPIKey());

        LoadCallback<Bitmap> callback = (bitmap, e) ->
        {
            // On a null bitmap the latch is released with a null result.
            if (bitmap == null)
            {
                latch.countDown();
                return;
            }

            int svgWidth = bitmap.getWidth();
            int svgHeight = bitmap.getHeight();
            // ratio is the requested aspect ratio divided by the bitmap's, e.g. 4 on a 200x100
            // bitmap gives 4 / 2 = 2.
            double ratio = aspectRatio / ((double) bitmap.getWidth() / bitmap.getHeight());
            int adjustedWidth = svgWidth;
            int adjustedHeight = svgHeight;
            // The limits are the height and the width in metres divided by 0.014, e.g. a height of
            // 0.7 m caps the height at 50 px.
            double widthConverter = 0.014;
            double maxHeight = heightMeters / widthConverter;
            double maxWidth = widthMeters / widthConverter;
            // A factor above 1 means that side exceeds its limit; a bitmap within both limits
            // keeps its size and is never enlarged.
            double heightFactor = svgHeight / maxHeight;
            double widthFactor = svgWidth / maxWidth;

            // Shrink along the dimension that exceeds its limit the most
            if (heightFactor >= widthFactor && heightFactor > 1)
            {
                adjustedHeight = (int) maxHeight;
                adjustedWidth = (int) (svgWidth / heightFactor);
            }
            else if (widthFactor > 1)
            {
                adjustedHeight = (int) (svgHeight / widthFactor);
                adjustedWidth = (int) maxWidth;
            }
            // A ratio below 1 grows the height instead, so 0.5 doubles it.
            if (ratio > 1)
            {
                result[0] = Bitmap.createScaledBitmap(bitmap, (int) (adjustedWidth * ratio), adjustedHeight, true);
            }
            else if (ratio < 1)
            {
                result[0] = Bitmap.createScaledBitmap(bitmap, adjustedWidth, (int) (adjustedHeight / ratio), true);
            }
            else
            {
                result[0] = Bitmap.createScaledBitmap(bitmap, adjustedWidth, adjustedHeight, true);
            }
            latch.countDown();
        };

        loader.load(loader.url, callback);
        try
        {
            latch.await();
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
            return null;
        }
        return result[0];
    }

    /**
     * Renders the resource at width and height times density, truncated; the key records the
     * requested unscaled size and the density as given, which may be null.
     */
    void createSizedIconFromResource(int resId, int tint, int width, int height, Float density, ModelCallback<String> callback)
    {
        MainThreadExecutor.runAsync(() ->
        {
            int h = height;
            int w = width;

            if (density != null && density != 1)
            {
                h = (int) (density * height);
                w = (int) (density * width);
            }
            Bitmap bitmap = ResourceBitmapLoader.fromResource(resId, tint, w, h, true, false);
            String key = computeMd5(bitmap);
            final int finalW = w;
            final int finalH = h;

            final LruCacheKey<Bitmap> cacheKey = new LruCacheKey<Bitmap>(key, null, density, new MPIconSize(width, height), () ->
            {
                return ResourceBitmapLoader.fromResource(resId, tint, finalW, finalH, true, false);
            });

            if (isNonEmpty(key))
            {
                keysByUrl.put(key, cacheKey);
                memoryCache.put(cacheKey, bitmap);
            }
            notifyResult(key, bitmap, callback);
        });
    }

    void createSizedIconFromDrawable(Drawable drawable, int tint, int width, int height, Float density, ModelCallback<String> callback)
    {
        MainThreadExecutor.runAsync(() ->
        {
            // Drawable.mutate gives a drawable that does not share state with others from the same
            // source, so the tint applied here stays on this copy.
            final Drawable finalDrawable = drawable.mutate();

            int h = height;
            int w = width;

            if (density != null && density != 1)
            {
                h = (int) (density * height);
                w = (int) (density * width);
            }
            Bitmap bitmap = ResourceBitmapLoader.fromDrawable(finalDrawable, tint, w, h, false);
            String key = computeMd5(bitmap);
            final int finalW = w;
            final int finalH = h;

            LruCacheKey<Bitmap> cacheKey = new LruCacheKey<Bitmap>(key, null, density, new MPIconSize(width, height), () ->
            {
                return ResourceBitmapLoader.fromDrawable(finalDrawable, tint, finalW, finalH, false);
            });

            if (isNonEmpty(key))
            {
                keysByUrl.put(key, cacheKey);
                memoryCache.put(cacheKey, bitmap);
            }
            notifyResult(key, bitmap, callback);
        });
    }

    /**
     * Scales both sides by the ratio, truncating, so 0.5 turns 101x60 into 50x30; null or 1 keeps
     * the bitmap as is. The result goes to disk and memory under the MD5 of the scaled pixels,
     * while the key records the original size.
     */
    void scaleBitmap(Bitmap bitmap, Float scalingRatio, ModelCallback<String> callback)
    {
        MainThreadExecutor.runAsync(() ->
        {
            Bitmap scaledBitmap = bitmap;

            if (scalingRatio != null && scalingRatio != 1)
            {
                int scaledWidth = (int) (scalingRatio * bitmap.getWidth());
                int scaledHeight = (int) (scalingRatio * bitmap.getHeight());

                scaledBitmap = ResourceBitmapLoader.resize(bitmap, scaledWidth, scaledHeight, false);
            }
            final String key = computeMd5(scaledBitmap);

            final LruCacheKey<Bitmap> cacheKey = new LruCacheKey<Bitmap>(key, null, scalingRatio, new MPIconSize(bitmap.getWidth(), bitmap.getHeight()), () -> readDiskBitmap(key));

            if (isNonEmpty(key))
            {
                keysByUrl.put(key, cacheKey);
                // The disk copy lets getScaledIcon find this bitmap, since that method reads only
                // from disk.
                saveToDisk(cacheKey.getKey(), scaledBitmap);
                memoryCache.put(cacheKey, scaledBitmap);
            }
            notifyResult(key, scaledBitmap, callback);
        });
    }

    /**
     * Resizes to the requested size times density and stores the result on disk and in memory; the
     * key records the requested size before density is applied.
     */
    void scaleBitmapTo(Bitmap bitmap, int scaledWidth, int scaledHeight, Float density, ModelCallback<String> callback)
    {
        MainThreadExecutor.runAsync(() ->
        {
            Bitmap scaledBitmap;

            if(density != null && density != 1)
            {
                scaledBitmap = ResourceBitmapLoader.resize(bitmap, (int) (density * scaledWidth), (int) (density * scaledHeight), false);
            }
            else
            {
                scaledBitmap = ResourceBitmapLoader.resize(bitmap, scaledWidth, scaledHeight, false);
            }

            final String key = computeMd5(scaledBitmap);

            final LruCacheKey<Bitmap> cacheKey = new LruCacheKey<Bitmap>(key, null, density, new MPIconSize(scaledWidth, scaledHeight), () -> readDiskBitmap(key));

            if (isNonEmpty(key))
            {
                keysByUrl.put(key, cacheKey);
                saveToDisk(cacheKey.getKey(), scaledBitmap);
                memoryCache.put(cacheKey, scaledBitmap);
            }
            notifyResult(key, scaledBitmap, callback);
        });
    }

    /**
     * Runs on the caller's thread, including the disk write under lock; with an empty digest the
     * bitmap is not registered and the result carries an empty key.
     */
    IconResult addBitmap(Bitmap bitmap)
    {
        final String key = computeMd5(bitmap);

        final LruCacheKey<Bitmap> cacheKey = new LruCacheKey<Bitmap>(key, null, 1.0f, new MPIconSize(bitmap.getWidth(), bitmap.getHeight()), () -> readDiskBitmap(key));

        if (isNonEmpty(key))
        {
            keysByUrl.put(key, cacheKey);
            saveToDisk(cacheKey.getKey(), bitmap);
            memoryCache.put(cacheKey, bitmap);
        }

        return new IconResult(bitmap, key);
    }

    /**
     * Reports the key on success, an MD5 error when the key is empty, or a null-bitmap error; a
     * null callback drops the result. A non-null bitmap requires a non-null key.
     */
    private void notifyResult(String key, Bitmap bitmap, ModelCallback<String> callback)
    {
        if (bitmap != null)
        {
            if (!key.isEmpty())
            {
                if (callback != null)
                {
                    callback.onResult(key, null);
                }
            }
            else
            {
                if (callback != null)
                {
                    callback.onResult(null, new MIError(MIErrorEnum.UNKNOWN_ERROR, "Error computing MD5 hash for bitmap!"));
                }
            }
        }
        else
        {
            if (callback != null)
            {
                callback.onResult(null, new MIError(MIErrorEnum.UNKNOWN_ERROR, "Error! Bitmap was null!"));
            }
        }
    }

    /**
     * Zoom 18 with 800x1001 returns true; zoom 20 returns false at any size.
     */
    static boolean shouldDownscale(float zoom, int height, int width)
    {
        // Only zoom levels below 20 combined with more than 1000 px on either side
        // trigger downscaling.
        if (zoom < 20.0f && (height > 1000 || width > 1000))
        {
            return true;
        }
        return false;
    }
}
