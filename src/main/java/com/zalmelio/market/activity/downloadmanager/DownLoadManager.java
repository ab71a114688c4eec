/*
 * Runs download tasks on three worker threads and reports their events to one listener on the main
 * thread. queue marks a task as waiting, saves it and submits download. download claims the task
 * under the model's lock and streams the body in 8 KB chunks, checking before each write that the
 * task is still downloading and still owned by this thread. stopTask only sets the status to
 * paused, and the writer stops at its next chunk.
 */
package com.zalmelio.market.activity.downloadmanager;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads each task over HTTP into its path, resuming with a Range request, and renames the
 * file to path + ".apk" when it is complete. Listeners are called on the main thread.
 */
public class DownLoadManager {

    private static final int START = 0, PROGRESS = 1, STOP = 2, ERROR = 3, SUCCESS = 4;

    /**
     * Tasks handled since this manager was made; startTask falls back to the database for other
     * ids.
     */
    private final Map<Integer, TasksManagerModel> tasks = new HashMap<>();
    /**
     * Ids whose events post drops; addTask unmutes its own id, and setAllTaskListener clears them
     * all.
     */
    private final Set<Integer> mutedTasks = new HashSet<>();
    /** the thread writing each task's file: after a quick pause and resume, the older one stops */
    private final Map<Integer, Thread> writers = new ConcurrentHashMap<>();
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private DownLoadListener allTaskListener;

    public void addTask(TasksManagerModel model) {
        mutedTasks.remove(model.getId());
        queue(model);
        post(model, START);
    }

    /** resumes a paused task, also one saved before a restart */
    public void startTask(int id) {
        // A copy read from the database is a new model with its own lock, so it resumes from the
        // file's current length.
        TasksManagerModel model = tasks.containsKey(id) ? tasks.get(id) : DataKeeper.getDataKeeper().getDownLoadInfo(id);
        if (model != null) {
            queue(model);
        }
    }

    public void stopTask(int id) {
        TasksManagerModel model = tasks.get(id);
        if (model == null) {
            return;
        }
        // The writer returns at its next chunk check and keeps the partial file for a later Range
        // resume.
        model.setStatus(1);
        DataKeeper.getDataKeeper().saveDownLoadInfo(model);
        post(model, STOP);
    }

    /** the listener gets the events of every task, later ones included */
    public void setAllTaskListener(DownLoadListener listener) {
        allTaskListener = listener;
        mutedTasks.clear();
    }

    public void removeDownLoadListener(int id) {
        mutedTasks.add(id);
    }

    public void removeAllDownLoadListener() {
        allTaskListener = null;
    }

    private void queue(final TasksManagerModel model) {
        tasks.put(model.getId(), model);
        // Status 0 lets the first pending run claim the task; any run that finds another status
        // returns at once.
        model.setStatus(0);
        DataKeeper.getDataKeeper().saveDownLoadInfo(model);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                download(model);
            }
        });
    }

    private void download(TasksManagerModel model) {
        File file = new File(model.getPath());
        long done;
        // The claim, the writers entry and the start offset are taken under the same lock that
        // guards each chunk write, so an older writer cannot append after the newer one has read
        // the file length.
        synchronized (model) {
            if (model.getStatus() != 0) {
                return;
            }
            model.setStatus(2);
            writers.put(model.getId(), Thread.currentThread());
            DataKeeper.getDataKeeper().saveDownLoadInfo(model);
            done = file.length();
        }
        HttpURLConnection connection = null;
        try {
            String url = TextUtils.isEmpty(model.getDownloadUrl()) ? model.getUrl() : model.getDownloadUrl();
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Example: with 3000 bytes on disk the request asks for bytes=3000-; a 206 reply
            // appends, while a 200 reply rewrites the file from its start.
            if (done > 0) {
                connection.setRequestProperty("Range", "bytes=" + done + "-");
            }
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP " + code);
            }
            // With 3000 bytes done and a 206 reply of length 7000, expected is 10000; an unknown
            // length (-1) skips the size check below.
            long expected = (code == HttpURLConnection.HTTP_PARTIAL ? done : 0) + connection.getContentLength();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file, code == HttpURLConnection.HTTP_PARTIAL);
            try {
                byte[] buffer = new byte[8192];
                int n;
                long reported = 0;
                while ((n = in.read(buffer)) != -1) {
                    synchronized (model) {
                        if (model.getStatus() != 2 || writers.get(model.getId()) != Thread.currentThread()) {
                            return; // paused
                        }
                        out.write(buffer, 0, n);
                    }
                    if (System.currentTimeMillis() - reported >= 100) { // at most ten a second
                        reported = System.currentTimeMillis();
                        post(model, PROGRESS);
                    }
                }
            } finally {
                out.close();
            }
            if (connection.getContentLength() >= 0 && file.length() != expected) {
                throw new IOException("incomplete download");
            }
            // Only a complete file gets the .apk name, which the download screen takes to mean
            // finished.
            if (!file.renameTo(new File(model.getPath() + ".apk"))) {
                throw new IOException("cannot rename " + file);
            }
            post(model, SUCCESS);
        } catch (IOException e) {
            // Only a task that is still downloading becomes failed (3); a paused task stays
            // paused.
            if (model.getStatus() == 2) {
                model.setStatus(3);
                post(model, ERROR);
            }
        } finally {
            // Saves the final status on each exit from the transfer: 2 after success, 3 after
            // failure.
            DataKeeper.getDataKeeper().saveDownLoadInfo(model);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void post(final TasksManagerModel model, final int event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                DownLoadListener listener = allTaskListener;
                if (listener == null || mutedTasks.contains(model.getId())) {
                    return;
                }
                if (event == START) {
                    listener.onStart(model);
                } else if (event == PROGRESS && model.getStatus() == 2) {
                    listener.onProgress(model, false);
                } else if (event == STOP) {
                    listener.onStop(model, true);
                } else if (event == ERROR) {
                    listener.onError(model);
                } else if (event == SUCCESS) {
                    listener.onSuccess(model);
                }
            }
        });
    }
}
