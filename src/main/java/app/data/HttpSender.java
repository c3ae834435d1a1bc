/*
 * Runs HTTP GET and form POST calls on its own HandlerThread and reports each outcome to a
 * ResponseListener. post queues a URL as a message with what 0, which the thread's Handler turns
 * into get. Any other message is read as a String pair of URL and form body for sendRequest. Both
 * paths use shared timeouts and ServerConfig headers, hand a 200 response body to the listener and
 * report every other outcome through onError. Listener callbacks run on the sender thread.
 */
package app.data;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpSender {

    public Handler handler;
    public HandlerThread thread;
    public int priority;
    public String threadName;
    public String cookie;

    public ResponseListener listener;
    /**
     * onResponse must read the stream before it returns, because the caller closes the stream
     * right after.
     */
    public interface ResponseListener {
        void onResponse(String url, InputStream body);

        void onError(String url);
    }

    /**
     * The thread starts in the constructor, so handler is ready once construction finishes.
     */
    public HttpSender(int priority, ResponseListener listener, String threadName) {
        this.priority = priority;
        this.listener = listener;
        this.threadName = threadName;
        startThread();
    }

    /**
     * Drops pending messages only. The thread keeps running, and a request that is already
     * executing continues.
     */
    public void stop() {
        try {
            handler.removeCallbacksAndMessages(null);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closing the buffered stream also closes the connection's output stream, which ends the
     * request body.
     */
    public final void writeBody(OutputStream outStream, byte[] bytes) throws IOException {
        final BufferedOutputStream bos = new BufferedOutputStream(outStream);
        bos.write(bytes, 0, bytes.length);
        bos.flush();
        bos.close();
    }

    public void post(String url) {
        Message.obtain(handler, 0, url).sendToTarget();
    }

    /**
     * responseCode is not passed on, so the listener learns only the URL.
     */
    public final void notifyError(String url, int responseCode) {
        if (listener != null) {
            listener.onError(url);
        }
    }

    public final void handleResponse(String url, int responseCode, InputStream body) {
        if (responseCode == HttpURLConnection.HTTP_OK) {
            notifySuccess(url, body);
        }
        else {
            notifyError(url, responseCode);
        }
    }
    public final void notifySuccess(String url, InputStream body) {
        if (listener != null) {
            listener.onResponse(url, body);
        }
    }

    /**
     * setDoOutput(true) makes HttpURLConnection send a POST. The fixed length is the UTF-8 byte
     * count, not the character count: "a=é" is 3 characters but 4 bytes. When params is null, no
     * body is written.
     */
    public void sendRequest(String url, String params) {
        if (url == null) return;
        HttpURLConnection conn = openConnection(url);
        if (conn == null) {
            if (listener != null) {
                listener.onError(url);
            }
            return;
        }
        InputStream body = null;
        try {
            setHeaders(conn);
            conn.setDoOutput(true);

            if (params != null) {
                byte[] bytes = params.getBytes("UTF-8");
                conn.setFixedLengthStreamingMode(bytes.length);
                writeBody(conn.getOutputStream(), bytes);
            }
            body = conn.getInputStream();
            // getInputStream runs first, so a status of 400 or above usually raises IOException
            // there and reaches onError through the catch.
            int responseCode = conn.getResponseCode();
            handleResponse(url, responseCode, body);
        }
        catch (java.io.IOException e) {
            Log.e("HttpSender", e.getMessage(), e);
            if (listener != null) listener.onError(url);
        }
        finally {
            if (body != null) {
                try {
                    body.close();
                }
                catch (java.io.IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public final void setHeaders(HttpURLConnection conn) {
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // A Cookie header is sent only when cookie is non-empty.
        if (TextUtils.isEmpty(cookie) == false) {
            conn.setRequestProperty("Cookie", cookie);
        }
    }

    public final void startThread() {
        thread = new HandlerThread(threadName);
        // A priority of -1 keeps the thread's default priority.
        if (priority != -1) {
            thread.setPriority(priority);
        }
        thread.start();

        // getLooper waits for the started thread to create its looper, so this Handler runs its
        // messages on that thread.
        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    HttpSender.this.get((String) msg.obj);
                }
                else {
                    String[] requestInfo = (String[]) msg.obj;
                    sendRequest(requestInfo[0], requestInfo[1]);
                }
            }
        };
    }

    /**
     * Follows the same flow as sendRequest, but without setHeaders and without a body.
     */
    public void get(String url) {
        if (url == null) return;
        HttpURLConnection conn = openConnection(url);
        if (conn == null) {
            if (listener != null) {
                listener.onError(url);
            }
            return;
        }
        InputStream body = null;
        try {
            body = conn.getInputStream();
            int responseCode = conn.getResponseCode();
            handleResponse(url, responseCode, body);
        }
        catch (IOException e) {
            Log.e("HttpSender", e.getMessage(), e);
            if (listener != null) listener.onError(url);
        }
        finally {
            if (body != null) {
                try {
                    body.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Connect and read timeouts are 10 s each. A malformed URL, or an IOException while opening,
     * returns null, and callers report that through onError.
     */
    public final HttpURLConnection openConnection(String url) {
        HttpURLConnection conn = null;
        try {
            URL urlObj = new URL(url);
            conn = (HttpURLConnection) urlObj.openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestProperty("User-Agent", ServerConfig.getUserAgent());
            conn.setRequestProperty("Referer", ServerConfig.getReferer());
        }
        catch (MalformedURLException e) {
            Log.e("HttpSender", e.getMessage(), e);
            return null;
        }
        catch (IOException e) {
            Log.e("HttpSender", e.getMessage(), e);
            if (conn != null) conn.disconnect();
            return null;
        }
        return conn;
    }
}
