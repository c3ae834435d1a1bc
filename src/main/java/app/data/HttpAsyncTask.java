/*
 * Runs an HTTP GET on a shared thread pool, hands the response body to a subclass's parseStream,
 * and posts the outcome to a Handler as a Message whose what field is the one given to the
 * constructor. Non-200 responses and exceptions both post a StatusResult with code 1030. A set
 * cancelled flag stops the fetch before connecting or before parsing, and then nothing is posted.
 */
package app.data;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import app.map.tiledata.StatusResult;
import model.ResultBase;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class HttpAsyncTask<Result extends ResultBase> {
    public static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    public static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    public static final int MAX_POOL_SIZE = CPU_COUNT * 2 + 1;
    public static final BlockingQueue<Runnable> POOL_QUEUE = new LinkedBlockingQueue<>(5);
    /**
     * With 4 processors the pool keeps 5 core threads, queues up to 5 tasks, then grows to 9
     * threads. Beyond that, DiscardOldestPolicy drops the oldest queued task, and its handler gets
     * no message.
     */
    public static final Executor EXECUTOR = new ThreadPoolExecutor(
            CORE_POOL_SIZE,
            MAX_POOL_SIZE,
            10L,
            TimeUnit.SECONDS,
            POOL_QUEUE,
            new ThreadPoolExecutor.DiscardOldestPolicy()
    );

    public Handler handler;
    public int what;
    /**
     * Checked only at the two checkCancelled points, so a parse already running continues to the
     * end.
     */
    public boolean cancelled;

    public HttpAsyncTask(Handler handler, int what) {
        this.handler = handler;
        this.what = what;
    }

    public final void checkCancelled() throws InterruptedException {
        if (cancelled) {
            throw new InterruptedException();
        }
    }

    /**
     * Must return a non-null result, since its status field is read right after.
     */
    public abstract Result parseStream(InputStream inputStream);

    public void executeAsync(final String url){
        EXECUTOR.execute(new Runnable() {
                             @Override
                             public void run() {
                                 HttpAsyncTask.this.fetch(url);
                             }
                         }
        );
    }

    public final void fetch(String url) {
        HttpURLConnection conn = null;
        try {
            checkCancelled();
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Each timeout is 5 seconds, so a stalled connect or read ends in the 1030 path.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.connect();

            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Message.obtain(handler, what, new StatusResult(1030, null)).sendToTarget();
                return;
            }

            checkCancelled();
            Result r = parseStream(conn.getInputStream());
            // A result that carries a status is wrapped in a StatusResult; otherwise the result
            // object itself is sent.
            Message msg = r.status != null
                    ? Message.obtain(handler, what, new StatusResult(r))
                    : Message.obtain(handler, what, r);
            msg.sendToTarget();
        } catch (InterruptedException e) {
            Log.d("HttpAsyncTask", "interrupted");
        } catch (Exception e) {
            e.printStackTrace();
            Message.obtain(handler, what, new StatusResult(1030, null)).sendToTarget();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
