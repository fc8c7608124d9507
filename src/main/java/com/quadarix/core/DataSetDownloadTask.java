/*
 * Runs every HTTP request of one data set cache item as a single work task and blocks the calling
 * thread until each one has answered. The latch counts down in each response callback whatever the
 * status or error, so failed requests still let the task finish.
 */
package com.quadarix.core;

import java.util.List;
import java.util.concurrent.CountDownLatch;

class DataSetDownloadTask extends WorkTask {
    private final MPDataSetCacheItem cacheItem;

    DataSetDownloadTask(MPDataSetCacheItem _cacheItem) {
        cacheItem = _cacheItem;
    }

    @Override
    void execute(TaskStartCallback startCallback, TaskEndCallback endCallback) {
        setState(TaskState.EXECUTING);

        if (startCallback != null) {
            startCallback.onStart();
        }

        List<HttpRequest> requests = cacheItem.getRequests();

        // Sized to the request count; with zero requests await returns at once.
        final CountDownLatch doneSignal = new CountDownLatch(requests.size());

        for (final HttpRequest req : requests) {
            NetworkClient.execute(req,
                    (request, error, statusCode, responseBody) -> {
                        doneSignal.countDown();
                        MPDebugLog.LogI("DataSetDownloadTask", "Finished Downloading: " + req.getUrl());
                    });
        }

        // Block until all requests completes
        try {
            doneSignal.await();
        } catch (InterruptedException e) {
            // An interrupt ends the wait early, and the task is still marked finished below.
            e.printStackTrace();
        }

        this.setState(TaskState.FINISHED);
        if (endCallback != null) endCallback.onEnd();
    }
}
