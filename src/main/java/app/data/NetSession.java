/*
 * Holds the mutable state of one socket-based HTTP request: its URL and port, channel, receive
 * buffer and counters, header parse results, and timing and retry counts. Sessions are reused, and
 * reset() puts every field except lastActive back to its initial value.
 */
package app.data;

import android.util.Log;

import java.net.MalformedURLException;
import java.net.URL;
import java.nio.channels.SocketChannel;

public class NetSession {
    public int type = 0;
    public String urlString;
    public String requestText;
    public URL url;
    public int port = 80;
    public SocketChannel channel;
    public byte[] buffer = null;
    public int bufferCapacity = 0;
    public int recvBytes = 0;
    public int bufferGrown = 0;
    public int contentLength = 0;
    public int bodyOffset = 0;
    public boolean headersParsed = false;
    public int status = 0;
    public boolean chunked = false;
    public boolean gzipped = false;
    public long lastActive;
    public long startTime = 0;
    public int retries = 0;
    public int connectFailures = 0;
    public long connectTime = 0;
    public Request request;
    public boolean cancelled = false;

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * A malformed key is logged and thrown before the session takes the request.
     */
    public void setRequest(Request request) throws MalformedURLException
    {
        // urlString is set before parsing, so after a malformed key it holds the bad key while
        // request still points to the previous request.
        urlString = request.getKey();
        try
        {
            setUrl(new URL(request.getKey()));
        }
        catch(Exception e)
        {
            Log.e("NWSession", "makeInfo url " + urlString);
            throw e;
        }

        this.request = request;
        // getPort returns -1 when the URL gives no port, so any URL without an explicit port gets
        // 80 whatever its scheme. An explicit port such as 8080 is kept.
        port = getUrl().getPort();
        if (port <= 0)
            port = 80;
    }

    public void setUrl(URL _url)
    {
        url = _url;
    }

    public URL getUrl()
    {
        return url;
    }

    public void reset()
    {
        type = 0;
        urlString = null;
        requestText = null;
        setUrl(null);
        requestText = null;
        port = 80;
        // Only drops the reference; closing the channel is left to the caller.
        this.channel = null;
        this.buffer = null;
        this.bufferCapacity = 0;
        this.recvBytes = 0;
        this.bufferGrown = 0;
        this.contentLength = 0;
        this.bodyOffset = 0;
        this.headersParsed = false;
        this.status = 0;
        this.chunked = false;
        this.gzipped = false;
        this.startTime = 0;
        this.retries = 0;
        this.connectFailures = 0;
        this.connectTime = 0;
        this.request = null;
        this.cancelled = false;
    }
}
