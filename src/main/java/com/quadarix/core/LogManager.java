package com.quadarix.core;

import android.content.Context;

import com.google.gson.JsonSyntaxException;
import com.google.json.JsonSanitizer;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Class responsible for managing the logging and upload of statistical usage data. The log entries are appended with pending events and also saved to disk.
 * When the log entry is assessed to be ready for upload, it is removed from the dispatch queue and uploaded.
 *
 * This class should in no way affect the runtime of the SDK except by buffering log events and dumping them to disk along the way.
 */
class LogManager {

    /**
     * Created lazily by getInstance without synchronization, so the first call should come from a
     * single thread.
     */
    private static LogManager instance;
    private LogEntry currentLog;
    private LogDatabase logStorage;
    // The URL to which the pending logs are uploaded
    private String uploadUrl = null;
    // Local collection of pending log entries: the current one at close, and those whose upload
    // failed and could not be saved.
    private final List<LogEntry> pendingLogs = new ArrayList<>();
    // Current logging configuration
    private AppConfigData loggingConfig = new AppConfigData();

    private LogManager() {
    }

    /**
     * The Singleton function
     *
     * @return The singleton
     */
    static LogManager getInstance() {
        if (instance == null) {
            instance = new LogManager();
        }
        return instance;
    }

    /**
     * Helper function for the default directory used for log storage
     *
     * @return The default directory as string
     */
    private static String logDirectory() {
        // Logs are stored per API key, in a "logs" directory under a folder named after the key.
        return PathUtils.concat(new StringBuilder().append(QuadaRix.getAPIKey()), File.separator, "logs");
    }

    /**
     * Uploads the stored logs. After a successful upload, the uploaded file is deleted to reduce potential disk space usage.
     */
    private void uploadPendingLogs() {
        // When logging is not allowed, or there is no config at all, the stored files are deleted
        // instead of uploaded.
        if (loggingConfig == null || !loggingConfig.isLoggingAllowed()) {
            MPDebugLog.LogI("LogManager", "Logging is not enabled, purging logs");
            purgeLogs();
        } else if (uploadUrl != null && !uploadUrl.isEmpty()) {
            // Read once, before sending: an answer may come after QuadaRix.destroy has dropped the
            // API key.
            final String directory = logDirectory();
            // listFiles returns null if the directory can't be listed; then there is nothing to send.
            File[] files = CacheFiles.getDirectory(directory).listFiles();
            if (files == null) return;

            for (final File file : files) {
                LogEntry entry;
                entry = CacheFiles.readJson(file.getName(), directory, LogEntry.class);

                if (entry == null) {
                    continue;
                }

                HttpRequest.HttpRequestBuilder httpRequestBuilder = new HttpRequest.HttpRequestBuilder(uploadUrl);
                httpRequestBuilder.setMethod(HttpRequest.METHOD_POST);
                httpRequestBuilder.setContentType(HttpRequest.CONTENT_TYPE_JSON);

                String jsonBody;
                // Serialization locks the entry, so it is not converted to JSON while another
                // thread holds the same lock.
                synchronized (entry) {
                    jsonBody = MPJsonParser.toJson(entry);
                }
                httpRequestBuilder.setBody(JsonSanitizer.sanitize(jsonBody));

                NetworkClient.execute(
                        httpRequestBuilder.build(), (request, error, statusCode, responseBody) -> {
                            switch (statusCode) {
                                // Only a 200 response deletes the uploaded file; any other status
                                // except 403 leaves it on disk for a later attempt.
                                case HttpURLConnection.HTTP_OK:
                                    CacheFiles.delete(file.getName(), directory);
                                    break;
                                // A 403 deletes every stored log, not only the file that was just
                                // sent.
                                case HttpURLConnection.HTTP_FORBIDDEN:
                                    purgeLogs();
                                    break;
                            }
                        });
            }
        }
    }

    /**
     * Appends the logEvent parameter to the current log. If the log indicates an upload is necessary, a new log is created and put in the queue for uploading.
     *
     * @param logEvent The MPLogEvent to add the current LogEntry
     */
    void addEvent(LogEvent logEvent) {
        // Events arriving before start or after closeCurrentLog are dropped.
        if (currentLog == null) {
            return;
        }

        currentLog.addEvent(logEvent);

        if (currentLog.isReadyForUpload()) {
            // Finalize the log and upload it; it joins the pending logs only if that fails, so
            // closeCurrentLog does not store and send it again while it is being uploaded.
            currentLog.close();
            uploadLog(currentLog);
            currentLog = new LogEntry(logStorage, QuadaRix.getAPIKey());
        }
    }

    /**
     * Indicator for whether there is a currently established log entry
     *
     * @return true if there exists a current log entry
     */
    boolean hasCurrentLog() {
        return currentLog != null;
    }

    /**
     * Called to close the currently running log entry, finalizing any unfinished requests.
     * Saves all pending logs to disk according to the comments in this method
     */
    void closeCurrentLog() {
        if (currentLog != null) {
            currentLog.getRequestTracker().cancelPending();
        }

        synchronized (pendingLogs) {
            if (currentLog != null) pendingLogs.add(currentLog);
        }

        // Only when logging is allowed are the pending logs written to disk.
        // If we couldn't save all pending logs to file, we keep them in memory, otherwise pendingLogs is reset here
        if (loggingConfig != null && loggingConfig.isLoggingAllowed()) {
            int saveSuccesses = 0;
            // The size is read outside the lock, so an entry added concurrently can make the
            // counts differ and keep the list in memory.
            int pendingCount = pendingLogs.size();

            synchronized (pendingLogs) {
                for (LogEntry log : pendingLogs) {
                    if (log == null) {
                        continue;
                    }
                    File outFile = CacheFiles.writeJson(log.getFileName(), logDirectory(), log);
                    if (outFile != null && outFile.exists()) {
                        ++saveSuccesses;
                    }
                }
            }

            // The list is cleared only if every entry was written.
            if (saveSuccesses == pendingCount) {
                synchronized (pendingLogs) {
                    pendingLogs.clear();
                }
            }
        }
        uploadPendingLogs();
        // Cleared after the upload pass, so addEvent ignores events until start runs again.
        currentLog = null;
    }

    /**
     * Starts a new session for user behavior statistics.
     */
    void start(Context context) {
        if (context == null) {
            return;
        }
        if (logStorage != null) logStorage.close();
        logStorage = new LogDatabase(context);
        logStorage.open();

        currentLog = new LogEntry(logStorage, QuadaRix.getAPIKey());

        String apiKey = QuadaRix.getAPIKey();

        // With an empty key, uploadUrl stays empty and both upload paths send nothing.
        uploadUrl = apiKey;
        if (!apiKey.isEmpty()) {
            uploadUrl = QuadaRixInternal.configuredBackendUrl() + "/" + apiKey + "/api/logPackage";
        }

        // If a stored log entry belongs to the current api key, the pending logs are uploaded.

        File[] files = CacheFiles.getDirectory(logDirectory()).listFiles();

        if (files != null) {
            for (final File file : files) {
                LogEntry entry;
                try {
                    entry = CacheFiles.readJson(file.getName(), logDirectory(), LogEntry.class);
                } catch (JsonSyntaxException e) {
                    // A log entry that can't be parsed is deleted.
                    CacheFiles.delete(file.getName(), logDirectory());
                    continue;
                }

                if (entry == null) {
                    CacheFiles.delete(file.getName(), logDirectory());
                    continue;
                }
                // One matching file is enough, because uploadPendingLogs sends every file in the
                // directory; the break prevents repeated passes.
                if (entry.getApiKey().equals(QuadaRix.getAPIKey())) {
                    uploadPendingLogs();
                    break;
                }
            }
        }
    }

    /**
     * Sets the logging configuration
     *
     * @param config Contains the information about how logging should be handled
     */
    void setLoggingConfig(AppConfigData config) {
        // A null config is stored and treated everywhere as "logging not allowed".
        loggingConfig = config;

        if (loggingConfig == null) {
            MPDebugLog.LogW("LogManager", "New LoggingConfig is null - assuming logging not allowed");
            purgeLogs();
        } else if (!loggingConfig.isLoggingAllowed()) {
            MPDebugLog.LogI("LogManager", "New LoggingConfig does not allow logging, purging logs");
            purgeLogs();
        }
    }

    /**
     * Callback for log entry upload results
     */
    private void onUploadResult(LogEntry entry, String directory, HttpRequest request, String error, int statusCode, String responseBody) {
        final int STATUS_CODE_OK = 200;
        final int STATUS_CODE_INVALID_APP_KEY = 403;
        final int STATUS_CODE_DATA_EXPIRED = 412;
        final int STATUS_CODE_LOGGING_DISALLOWED = 451;

        // 200, 403, 412 and 451 all end retrying, so the entry is dropped; a 200 deletes its file,
        // the others all stored log files.
        switch (statusCode) {
            case STATUS_CODE_OK:
            case STATUS_CODE_INVALID_APP_KEY:
            case STATUS_CODE_DATA_EXPIRED:
            case STATUS_CODE_LOGGING_DISALLOWED:
                // Remove the entry if the operation was successful or logging is disallowed
                synchronized (pendingLogs) {
                    pendingLogs.remove(entry);
                }

                if (statusCode == STATUS_CODE_OK) CacheFiles.delete(entry.getFileName(), directory);
                else purgeLogs();
                break;
            default:
                // For any other status the entry is saved to disk for a later pass, and is kept in
                // memory only if the file could not be written.
                if (loggingConfig != null && loggingConfig.isLoggingAllowed()) {
                    File outFile = CacheFiles.writeJson(entry.getFileName(), directory, entry);
                    // If we could not save the log to disk, closeCurrentLog tries again
                    if (outFile == null || !outFile.exists())
                    {
                        synchronized (pendingLogs) {
                            pendingLogs.add(entry);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Adds a log entry to the upload queue.
     *
     * @param entry The LogEntry planned for upload
     */
    private void uploadLog(final LogEntry entry) {
        if (loggingConfig == null || !loggingConfig.isLoggingAllowed()) {
            purgeLogs();
        } else if (uploadUrl != null && !uploadUrl.isEmpty()) {
            HttpRequest.HttpRequestBuilder httpRequestBuilder = new HttpRequest.HttpRequestBuilder(uploadUrl);
            httpRequestBuilder.setMethod(HttpRequest.METHOD_POST);
            httpRequestBuilder.setContentType(HttpRequest.CONTENT_TYPE_JSON);

            String jsonBody;
            synchronized (entry) {
                jsonBody = MPJsonParser.toJson(entry);
            }

            httpRequestBuilder.setBody(JsonSanitizer.sanitize(jsonBody));

            // Read before sending, as in uploadPendingLogs.
            final String directory = logDirectory();
            NetworkClient.execute(
                    httpRequestBuilder.build(),
                    (request, error, statusCode, responseBody) -> onUploadResult(entry, directory, request, error, statusCode, responseBody));
        }
    } // uploadLog

    private void purgeLogs() {
        File[] files = CacheFiles.getDirectory(logDirectory()).listFiles();

        // listFiles returns null if the directory can't be listed; then there is nothing to delete.
        if (files == null) return;
        for (File file : files) {
            CacheFiles.delete(file.getName(), logDirectory());
        }
    }
}
