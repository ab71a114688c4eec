/*
 * Events DownLoadManager posts for each task; it always passes false for isChunked and true for
 * isReusable.
 */
package com.zalmelio.market.activity.downloadmanager;

/** Called on the main thread. */
public interface DownLoadListener {

    void onStart(TasksManagerModel model);

    void onProgress(TasksManagerModel model, boolean isChunked);

    void onStop(TasksManagerModel model, boolean isReusable);

    void onError(TasksManagerModel model);

    void onSuccess(TasksManagerModel model);
}
