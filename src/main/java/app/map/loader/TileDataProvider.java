/*
 * Keeps a queue of ImageRequest tasks keyed by id and drains it on its own looper thread.
 * onRequestAdded stores a task and posts message 1 to LoaderThread. The loop then calls processOne
 * until the queue is empty, each time taking the highest-priority task, fetching its key as a URL
 * over HTTP and passing the stream to the task's apply. onStatusChanged and onComplete drop tasks
 * not yet taken; startLoader must run before any request is added, because onRequestAdded
 * dereferences loaderThread.
 */
package app.map.loader;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;

import app.util.AnimationGuard;

public class TileDataProvider implements ImageRequest.Listener {
    public static TileDataProvider instance;
    public final HashMap<Integer, ImageRequest> pendingTiles;
    public LoaderThread loaderThread;

    public class LoaderThread extends Thread {
        /**
         * This is null until run() has prepared the looper; getHandler waits for it while the
         * thread runs.
         */
        public Handler handler;

        public LoaderThread() {
            this.handler = null;
        }

        /**
         * Blocks until run has created the handler. If the thread has not started or has ended,
         * isAlive is false and this returns at once, possibly with null. An interrupt restores the
         * flag and also returns whatever is set.
         */
        public synchronized Handler getHandler() {
            while (this.handler == null && isAlive()) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return this.handler;
                }
            }
            return this.handler;
        }

        public void stopLooper() {
            // Quitting the looper lets Looper.loop return, which ends run and so the thread; later
            // messages to the handler are not handled.
            getHandler().getLooper().quit();
        }

        @Override
        public void run() {
            Looper.prepare();
            // This Handler takes the looper just prepared on this thread, so every processOne call
            // and fetch runs here.
            this.handler = new Handler() {
                @Override
                public void handleMessage(Message message) {
                    if (message.what == 1) {
                        // One message drains the whole queue. Messages posted while draining cause
                        // later passes that may find nothing to do.
                        while (TileDataProvider.this.processOne()) {
                        }
                    }
                }
            };
            // Wakes callers waiting in getHandler now that the handler exists.
            synchronized (this) {
                notifyAll();
            }
            Looper.loop();
        }
    }

    public static TileDataProvider getInstance() {
        // Creates the shared instance lazily on the first call.
        if (instance == null) {
            instance = new TileDataProvider();
        }
        return instance;
    }

    public TileDataProvider() {
        // 25 is only the initial capacity; the map grows as needed.
        this.pendingTiles = new HashMap<>(25);
        this.loaderThread = null;
    }

    public void startLoader() {
        this.loaderThread = new LoaderThread();
        this.loaderThread.start();
    }

    public void stopLoader() {
        if (AnimationGuard.isValid(this.loaderThread)) {
            this.loaderThread.stopLooper();
        }
    }

    @Override
    public void onProgressUpdate(int targetId, int targetLayer, ImageRequest tileLoadTask) {
    }

    @Override
    public void onRequestAdded(ImageRequest tileLoadTask) {
        synchronized (this.pendingTiles) {
            int id = tileLoadTask.getId();
            // For a duplicate id the task already queued is kept and the new one is ignored, but a
            // message is still posted.
            if (!this.pendingTiles.containsKey(Integer.valueOf(id))) {
                this.pendingTiles.put(Integer.valueOf(id), tileLoadTask);
            }
        }
        this.loaderThread.getHandler().sendEmptyMessage(1);
    }

    @Override
    public void onStatusChanged(int requestId, boolean cancelRunning) {
        synchronized (this.pendingTiles) {
            // This removes a task that processOne has not yet taken, whatever cancelRunning is.
            // A task already being fetched is unaffected.
            if (this.pendingTiles.containsKey(Integer.valueOf(requestId)) && this.pendingTiles.get(Integer.valueOf(requestId)) != null) {
                this.pendingTiles.remove(Integer.valueOf(requestId));
            }
        }
    }

    @Override
    public void onComplete() {
        synchronized (this.pendingTiles) {
            // Only tasks still waiting are cleared; a fetch already under way runs to completion.
            this.pendingTiles.clear();
        }
    }

    // Takes the pending task with the highest priority and loads it.
    public final boolean processOne() {
        ImageRequest tileLoadTask = null;
        // The task is chosen and removed under the lock but fetched after the lock is released, so
        // other threads can add or cancel while a download runs.
        synchronized (this.pendingTiles) {
            if (this.pendingTiles.size() > 0) {
                Iterator it = this.pendingTiles.values().iterator();
                ImageRequest candidate;
                while (it.hasNext()) {
                    candidate = (ImageRequest) it.next();
                    // A candidate replaces the choice only with strictly higher priority. Among
                    // equal priorities, the first yielded by HashMap iteration wins, and that
                    // order is not defined.
                    if (tileLoadTask == null || tileLoadTask.getPriority() < candidate.getPriority()) {
                        tileLoadTask = candidate;
                    }
                }
                if (tileLoadTask != null) {
                    this.pendingTiles.remove(Integer.valueOf(tileLoadTask.getId()));
                }
            }
        }
        if (tileLoadTask != null) {
            if (isCacheHit()) {
                return true;
            }
            fetchTile(tileLoadTask);
            return true;
        }
        return false;
    }

    public final boolean isCacheHit() {
        return false;
    }

    /**
     * Every outcome reaches apply: the response stream on HTTP 200, and null on any other status
     * or on an exception.
     */
    public final void fetchTile(ImageRequest job) {
        try {
            URL url = new URL(job.getKey());
            java.net.HttpURLConnection connection = (java.net.HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setDoOutput(false);
            // Reads that stall for 10 seconds throw and end up in the catch below.
            connection.setReadTimeout(10000);
            connection.connect();
            int status = connection.getResponseCode();
            if (status == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = connection.getInputStream();
                // apply must finish reading before it returns, because the stream is closed
                // right after.
                job.apply(inputStream, 0, 0);
                inputStream.close();
            } else {
                job.apply(null, 0, 0);
            }
            connection.disconnect();
        } catch (Exception error) {
            Log.e("NMapTileDataProvider", "loadTile => error: " + error.getMessage(), error);
            job.apply(null, 0, 0);
        }
    }
}
