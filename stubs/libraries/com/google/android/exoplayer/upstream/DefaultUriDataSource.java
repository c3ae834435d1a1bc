package com.google.android.exoplayer.upstream;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Stand-in for ExoPlayer r1's data source (see ExoPlayer): opens the URI with its user agent.
 */
public class DefaultUriDataSource {

    private final String userAgent;

    public DefaultUriDataSource(Context context, Object listener, String userAgent) {
        this.userAgent = userAgent;
    }

    /**
     * Opens only java.net.URL schemes; ExoPlayer's source also reads asset and content URIs.
     */
    public InputStream open(Uri uri) throws IOException {
        URLConnection connection = new URL(uri.toString()).openConnection();
        connection.setRequestProperty("User-Agent", userAgent);
        return connection.getInputStream();
    }
}
