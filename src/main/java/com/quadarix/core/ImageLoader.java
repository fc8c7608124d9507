/*
 * Downloads an image from a full URL, decodes it to a Bitmap, and keeps a PNG copy of it in an
 * "images" folder under baseDir. load chooses between the disk copy and the network, based on
 * whether a cache file exists, whether a value is already held, and whether the device is online.
 * onResponse turns each HTTP status into one of four outcomes: decode and store, retry, fall back
 * to the cache, or report an error. The fileName field is shared by getFilePath, isCached,
 * loadFromDisk and load, and load resets it on every call. The string hooks do nothing here:
 * parseString always returns null and setLanguage is empty.
 */
package com.quadarix.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.quadarix.core.errors.MIError;
import com.quadarix.core.errors.MIErrorEnum;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Internal class used for loading images and caching them on disk.
 */
class ImageLoader extends ResourceLoader<Bitmap> {

    /**
     * The cache file name, derived lazily from url. Null means it must be derived again.
     */
    private String fileName;
    /**
     * The root folder. Images go in its "images" subfolder.
     */
    private final String baseDir;

    /**
     * Instantiates a new ImageLoader.
     *
     * @param context the context
     * @param baseDir root folder for image cache
     */
    ImageLoader(
            final WeakReference<Context> context,
            String url,
            String baseDir) {

        // No API key or language is passed, because the caller gives the whole image URL.
        super(context, null, null);
        this.url = url;
        this.baseDir = baseDir;
    }


    @Override
    protected void fetch(final LoadCallback<Bitmap> callback) {
        load(this.url, callback);
    }


    /**
     * BitmapFactory.decodeStream returns null rather than throwing when the bytes are not an
     * image.
     */
    @Override
    protected Bitmap parseStream(InputStream stream) throws IOException, JsonIOException, JsonSyntaxException {
        MPConstants.IMAGE_URL_PATTERN.matcher(url).matches();

        return BitmapFactory.decodeStream(stream);
    }


    @Override
    protected void setLanguage(String lang) {
    }

    @Override
    protected Bitmap parseString(String jsonString) throws IOException, JsonIOException, JsonSyntaxException {
        return null;
    }


    @Override
    protected String getFilePath() {
        // The file name is taken from the URL once and then kept. load may replace it, for one
        // offline load, with a version that has the query string stripped.
        if (fileName == null)
            fileName = UrlUtils.getFileName(url);
        // With a file name f, the path is baseDir/images/f.
        return baseDir + File.separator + "images" + File.separator + fileName;
    }


    @Override
    protected boolean isCached() {
        // The full path is checked first. If it is not found, a second lookup also passes the
        // images folder to CacheFiles.exists.
        String cachePath = getFilePath();
        if (CacheFiles.exists(cachePath, null)) {
            return true;
        } else {
            return CacheFiles.exists(cachePath, baseDir + File.separator + "images");
        }
    }


    /**
     * This uses the fileName field directly and does not call getFilePath. It relies on an earlier
     * isCached or getFilePath call having set the field.
     */
    @Override
    protected Bitmap loadFromDisk() {
        String cacheDir = baseDir + File.separator + "images";
        String cachePath = cacheDir + File.separator + fileName;
        InputStream fileInputStream = openStream(cachePath);
        Bitmap data = null;
        if (fileInputStream != null) {
            try {
                data = readStream(fileInputStream);
            } catch (IOException | IllegalArgumentException | JsonIOException | JsonSyntaxException ignore) {
                // On a read failure the stream is closed, and the bad file is not deleted.
                try {
                    fileInputStream.close();
                } catch (IOException ignoreClose) {
                }
                return data;
            }

            try {
                fileInputStream.close();
                // A file that was read without error but decoded to null is deleted from the
                // cache.
                if (data == null) {
                    CacheFiles.delete(getFilePath(), null);
                }
            } catch (IOException | IllegalArgumentException | JsonIOException | JsonSyntaxException ignore) {
            }
        }
        return data;
    }


    @Override
    protected void load(String url,
                        final LoadCallback<Bitmap> callbackIn) {

        // A cancelled loader returns here without delivering any result.
        if (isCancelled())
            return;

        // Stored so that deliverResult and the later network response can reach the caller.
        this.callback = callbackIn;

        // The query-stripped name below is taken for one load only.
        fileName = null;
        // These three facts are taken once, before the query-stripping fallback below can change
        // isCached.
        boolean isCached = isCached();
        final boolean hasValue = getValue() != null;
        final boolean isConnected = Connectivity.isConnected(null);

        if (!isCached) {
            // When offline, a URL with a query such as "a.png?v=2" falls back to the cache file
            // of the URL without it ("a.png") in case only that copy exists.
            final Pattern pattern = Pattern.compile("(.*\\?.*=.*)");
            final Matcher m = pattern.matcher(url);
            if (m.find() && !Connectivity.isConnected(null)) {
                fileName = UrlUtils.getFileName(this.url).replaceAll("(\\?.*)", "").trim();
                isCached = isCached();
            }
        }

        // The four outcomes are as follows. Online with a cached file and a value: load from the
        // cache. Online otherwise: go to the network. Offline with a cached file: load from the
        // cache. Offline with no cached file: deliver an error built from this.errorCode.
        if(isConnected) {
            if(isCached && hasValue) {
                // Data was cached and has a value, so we start by loading from disk.
                loadFromCache(url, true, true);
            } else {
                // Data was not cached or has no value, so
                // waiting for network is inevitable.
                fetchFromNetwork(url, hasValue, isCached);
            }
        } else {
            if(isCached) {
                loadFromCache(url, hasValue, true);
            } else {
                // Offline with no cached data available
                MPDebugLog.LogE("ImageLoader", "No offline data available and no connection");
                deliverResult(null, new MIError(this.errorCode));
            }
        }
    }


    @Override
    protected void fetchFromNetwork(final String url,
                                    final boolean hasValue,
                                    final boolean isCached) {

        // Load from network...
        HttpRequest.HttpRequestBuilder builder = new HttpRequest.HttpRequestBuilder(url);
        // If a previous response gave an ETag, it is sent again so the server can answer 304.
        if (this.getEtag() != null) {
            builder.setEtag(this.getEtag());
        }
        // The cache file name comes from the full this.url, never from the query-stripped name.
        builder.setCacheFile(UrlUtils.getFileName(this.url), baseDir + File.separator + "images");

        // The flags taken at call time travel with the request into onResponse.
        NetworkClient.send(builder.build(), (r, response, statusCode, etag) ->
                onResponse(hasValue, isCached, url, r, response, statusCode, etag));
    }


    private void onResponse(
            boolean hasValue,
            boolean isCached,
            String url,
            HttpRequest r,
            InputStream response,
            int statusCode,
            String etag) {

        // A response that arrives after cancelling is dropped, and nothing is delivered.
        if (isCancelled())
            return;

        try {
            MIError error = null;

            Bitmap data = null;
            boolean deliver = true;

            // The status is mapped to a family, and each case below then checks the exact code.
            HttpStatus httpStatus = HttpStatusMapper.fromCode(statusCode);

            switch(httpStatus) {
                case SUCCESSFUL:
                    if (statusCode == HttpURLConnection.HTTP_OK) {

                        if (response != null) {
                            MPConstants.IMAGE_URL_PATTERN.matcher(this.url).matches();

                            data = BitmapFactory.decodeStream(response);
                        }
                        if (data != null && !isCancelled()) {
                            // The decoded image is re-encoded as PNG, so the cached file is always
                            // PNG whatever the server sent. PNG is lossless and ignores the
                            // quality value 100.
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            data.compress(Bitmap.CompressFormat.PNG, 100, baos);
                            final byte[] dataBytes = baos.toByteArray();

                            CacheFiles.write(getFilePath(), null, dataBytes);

                            storeValue(data);

                            // Read back the stored value.
                            data = getValue();
                        } else {
                            // A body that is not an image.
                            error = new MIError(MIErrorEnum.NETWORK_ERROR.getCode(), statusCode);
                        }
                    } else {
                        error = new MIError(MIErrorEnum.NETWORK_ERROR.getCode(), statusCode);
                    }
                    break;

                case SERVER_ERROR:
                    // Up to five retries are made, each after a 500 ms sleep on the current
                    // thread. Setting deliver to false means the retried request's response
                    // reports the result instead. For example, after five server errors retryCount
                    // has reached 5, so the sixth error falls back to the cache or reports code
                    // 8001.
                    if (this.retryCount < 5) {
                        MPDebugLog.LogW("ImageLoader", "Received error: " + statusCode + "\t\t retrying...");
                        try {
                            Thread.sleep(500);
                            fetchFromNetwork(url, hasValue, isCached);
                            this.retryCount++;
                            deliver = false;
                        } catch (InterruptedException e) {
                            // Interrupted: no retry, and the interrupt is kept.
                            Thread.currentThread().interrupt();
                            error = new MIError(8001, statusCode);
                        }
                    } else {
                        // retryCount goes back to 0 so that the next load starts with a full set
                        // of retries.
                        if (isCached) {
                            MPDebugLog.LogW("ImageLoader", "Received error: " + statusCode + "\t\t fallback to cached data.");
                            this.retryCount = 0;
                            loadFromCache(this.url, hasValue, true);
                            return;
                        }
                        MPDebugLog.LogE("ImageLoader", "Received error: " + statusCode + "\t\t And no cached data found!");
                        error = new MIError(8001, statusCode);
                    }
                    break;

                case REDIRECTION:
                    // 304 means the server copy has not changed, so the cached copy is loaded and
                    // the isCached flag is passed on as it was received.
                    if (statusCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
                        loadFromCache(this.url, hasValue, isCached);
                        return;
                    }
                    error = new MIError(MIErrorEnum.NETWORK_ERROR.getCode(), statusCode);
                    break;

                case AUTHENTICATION_ERROR:
                    // 403 maps to code 100. Every other authentication status maps to 8002.
                    if (statusCode == HttpURLConnection.HTTP_FORBIDDEN) {
                        error = new MIError(100, statusCode);
                    } else {
                        error = new MIError(8002, statusCode);
                    }
                    break;
                default:
                    // No answer (408): the cached copy, as the other loaders do.
                    if (isCached && statusCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT) {
                        loadFromCache(this.url, hasValue, true);
                        return;
                    }
                    // Any other status, and 408 with no cached file, becomes a network error
                    // carrying the status code.
                    error = new MIError(MIErrorEnum.NETWORK_ERROR.getCode(), statusCode);
            }
            // Each delivered result, whether success or error, resets retryCount for the next
            // load.
            if (deliver) {
                deliverResult(data, error);
                this.retryCount = 0;
            }
        } catch (IOException ex) {
            // An IOException raised inside the switch delivers a network error with no image.
            MPDebugLog.LogE("ImageLoader", ex.getMessage());
            deliverResult(null, new MIError(MIErrorEnum.NETWORK_ERROR.getCode(), statusCode));
        }
    }
}
