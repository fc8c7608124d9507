package com.quadarix.core;

import android.net.Uri;

import com.quadarix.core.errors.MIError;
import com.quadarix.core.errors.MIErrorEnum;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Singleton in memory cache for 3D models.
 */
final class ModelCache {
    private static ModelCache instance;

    private final Map<String, ModelSource> models = new ConcurrentHashMap<>();
    private final Map<String, List<ModelCallback>> pendingCallbacks = new ConcurrentHashMap<>();
    /**
     * Plain HashSet, so every access is done while locked on the set itself.
     */
    private final Set<String> downloadingKeys = new HashSet<>();
    private final File modelDirectory;

    private ModelCache() {
        modelDirectory = CacheFiles.getDirectory("model3d");
    }

    public static synchronized ModelCache getInstance() {
        if (instance == null) {
            instance = new ModelCache();
        }
        return instance;
    }

    public static synchronized void reset() {
        if (instance != null) {
            if (instance.pendingCallbacks != null) {
                instance.pendingCallbacks.clear();
            }

            if (instance.models != null) {
                instance.models.clear();
            }

            if (instance.downloadingKeys != null) {
                synchronized (instance.downloadingKeys) {
                    for (String key : instance.downloadingKeys) {
                        // Remove the files of the tracked downloads.
                        new File(instance.getModelFile(key)).delete();
                    }
                    instance.downloadingKeys.clear();
                }
            }
        }

        // Set to null even when the instance was already null; the next getInstance builds a fresh
        // cache.
        instance = null;
    }

    String getModelFile(String key) {
        return modelDirectory + File.separator + key + ".glb";
    }

    static String cacheKeyFor(String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        // Exclude protocol
        String body = url.substring(url.indexOf("://") + 3);
        // A URL without a scheme does not get here: loadModel answers it with an error.
        switch (scheme) {
            case "file":
                // If it's a quadarix file, return the file name without its extension
                if (body.contains("model3d")) {
                    return body.substring(body.lastIndexOf("/") + 1, body.lastIndexOf("."));
                } else {
                    return Integer.toString(body.hashCode());
                }
            case "http":
            case "https":
            case "asset":
                // The scheme is removed before hashing, so an http and an https URL with the same
                // body share one key.
                return Integer.toString(body.hashCode());
            default:
                return Integer.toString(url.hashCode());
        }
    }

    /**
     * @param key The cache key of the model
     * @return The URL of the cached model, or null if none is cached for the key
     */
    public String getUrl(String key) {
        if (!key.isEmpty()) {
            ModelSource model = models.get(key);
            if (model != null) {
                return model.url;
            }
        }
        return null;
    }

    /**
     * @param url      The URL of the model
     * @param callback Receives the cache key of the model, or an error
     */
    public void loadModel(String url, ModelCallback callback) {
        if (Uri.parse(url).getScheme() == null) {
            callback.onResult(null, new MIError(MIErrorEnum.UNKNOWN_ERROR, "No scheme in the 3D model URL: " + url));
            return;
        }
        ModelSource model = new ModelSource(url);
        // A key already cached returns at once, even if its source URL differs.
        if (!models.containsKey(model.key)) {
            // We need to download the file from a http(s) host.
            if (model.scheme.equals("https") || model.scheme.equals("http")) {
                queueDownload(model, callback);
                return;
            }
            models.put(model.key, model);
        }
        callback.onResult(model.key, null);
    }

    private void queueDownload(final ModelSource source, final ModelCallback callback) {
        synchronized (downloadingKeys) {
            // A download that ended since loadModel looked has put its model and handed out its
            // callbacks under this lock: this caller is answered as loadModel answers a cached key.
            if (models.containsKey(source.key)) {
                MainThreadExecutor.execute(() -> callback.onResult(source.key, null));
                return;
            }

            List<ModelCallback> callbacks = pendingCallbacks.get(source.key);
            if (callbacks == null) {
                callbacks = new ArrayList<>();
            }

            callbacks.add(callback);
            pendingCallbacks.put(source.key, callbacks);

            // A second request for a key already being downloaded only adds its callback; the
            // single download reports to every waiting caller.
            if (downloadingKeys.contains(source.key)) return;

            downloadingKeys.add(source.key);
        }

        MainThreadExecutor.execute(() -> startDownload(source));
    }

    private void onDownloadResult(String fileUrl, ModelSource source, HttpRequest request, String error, int statusCode, String body) {
        switch (statusCode) {
            case HttpURLConnection.HTTP_OK:
            case HttpURLConnection.HTTP_NOT_MODIFIED:
                ModelSource model = new ModelSource(fileUrl);
                List<ModelCallback> modelCallbacks;
                synchronized (downloadingKeys) {
                    // The key stays in downloadingKeys after success; containsKey in loadModel
                    // and queueDownload prevents another download.
                    models.put(source.key, model);
                    modelCallbacks = pendingCallbacks.remove(source.key);
                }
                // Called outside the lock, on the list taken out under it.
                if (modelCallbacks != null) {
                    for (ModelCallback modelCallback : modelCallbacks) {
                        modelCallback.onResult(source.key, null);
                    }
                }
                break;
            default:
                List<ModelCallback> callbacks;
                synchronized (downloadingKeys) {
                    MPDebugLog.LogW("ModelCache", "Could not download 3D model from: " + source.url);
                    downloadingKeys.remove(source.key);
                    // Taken out with the key, so a callback added after this waits for a new
                    // download.
                    callbacks = pendingCallbacks.remove(source.key);
                }
                if (callbacks != null) {
                    for (ModelCallback callback : callbacks) {
                        callback.onResult(null, new MIError(MIErrorEnum.UNKNOWN_ERROR));
                    }
                }
                break;
        }
    }

    private void startDownload(final ModelSource source) {
        // The cached model is given as a file URI of the .glb path that startDownload writes.
        String fileUrl = Uri.fromFile(new File(getModelFile(source.key))).toString();
        HttpRequest.HttpRequestBuilder httpRequestBuilder = new HttpRequest.HttpRequestBuilder(source.url);
        httpRequestBuilder.setCacheFile(source.key + ".glb", "model3d");
        NetworkClient.execute(httpRequestBuilder.build(),
        (request, error, statusCode, body) -> onDownloadResult(fileUrl, source, request, error, statusCode, body));
    }

    private static final class ModelSource {
        private final String url;
        private final String key;
        private final String scheme;

        ModelSource(String url) {
            this.url = url;
            this.key = cacheKeyFor(url);
            this.scheme = Uri.parse(url).getScheme();
        }
    }
}
