package com.quadarix.core;

import android.content.Context;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Files under the SDK's storage root (the app's files directory). Paths are relative to the root;
 * with a null dir the name is the whole relative path. A URL given as a name maps to a file in
 * "data" named after its path and query, so responses cached under one backend host are found
 * under another.
 */
final class CacheFiles {

    private CacheFiles() {
    }

    static File getFile(String name, String dir) {
        int scheme = name.indexOf("://");
        if (scheme >= 0) {
            int path = name.indexOf('/', scheme + 3);
            name = "data/" + name.substring(path < 0 ? 0 : path + 1).replaceAll("[^A-Za-z0-9._-]", "_");
        }
        return new File(root(), dir == null ? name : dir + File.separator + name);
    }

    /** The directory, created when missing. */
    static File getDirectory(String name) {
        File dir = new File(root(), name);
        // The result of mkdirs is not checked, so the directory can still be missing.
        dir.mkdirs();
        return dir;
    }

    static boolean exists(String path, String dir) {
        return getFile(path, dir).isFile();
    }

    static void delete(String name, String dir) {
        // Deleting a missing file does nothing.
        getFile(name, dir).delete();
    }

    static void write(String path, String dir, byte[] data) throws IOException {
        File file = getFile(path, dir);
        File parent = file.getParentFile();
        // Parents are created so nested relative paths can be written.
        if (parent != null) parent.mkdirs();
        // An existing file is overwritten.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }

    /**
     * @return the parsed file, or null when it is missing or unreadable
     * @throws JsonSyntaxException when the file is not the JSON of the class
     */
    static <T> T readJson(String name, String dir, Class<T> type) {
        File file = getFile(name, dir);
        if (!file.isFile()) return null;
        try (InputStream in = new FileInputStream(file)) {
            return MPJsonParser.parse(in, type);
        } catch (IOException | JsonIOException e) {
            return null;
        }
    }

    /** @return the written file, or null when it could not be written */
    static File writeJson(String name, String dir, Object value) {
        try {
            write(name, dir, MPJsonParser.toJson(value).getBytes(StandardCharsets.UTF_8));
            return getFile(name, dir);
        } catch (IOException | RuntimeException e) {
            MPDebugLog.LogE("CacheFiles", "Could not write " + name + ": " + e);
            return null;
        }
    }

    private static File root() {
        Context context = QuadaRix.getContext();
        // Asks for the SDK's context on each call, so paths follow whichever context it holds
        // then.
        return context.getFilesDir();
    }
}
