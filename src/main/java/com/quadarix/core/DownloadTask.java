/*
 * Downloads one URL with one extra header as a work task; execute returns at once, and the task is
 * marked finished and the end callback called from the response callback.
 */
package com.quadarix.core;

class DownloadTask extends WorkTask {
    private final String url;
    private final String headerName;
    private final String headerValue;

    DownloadTask(String _url, String _headerName, String _headerValue) {
        url = _url;
        headerName = _headerName;
        headerValue = _headerValue;
    }

    @Override
    void execute(TaskStartCallback startCallback, TaskEndCallback endCallback) {
        setState(TaskState.EXECUTING);

        HttpRequest.HttpRequestBuilder httpRequestBuilder = new HttpRequest.HttpRequestBuilder(url)
                .addHeader(headerName, headerValue);

        NetworkClient.execute(httpRequestBuilder.build(),
                (request, error, statusCode, responseBody) -> {
                    // Runs for every response, errors included, so FINISHED does not mean the
                    // download succeeded.
                    MPDebugLog.LogI("DownloadTask", "Finished Downloading: " + url);
                    this.setState(TaskState.FINISHED);
                    if (endCallback != null) endCallback.onEnd();
                });
    }
}
