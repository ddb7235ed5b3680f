package com.evlavan.SmartTaskManager.util;

import android.net.Uri;

/**
 * The setting that points a server host of the code at another address: the system property
 * "server.&lt;host&gt;" (for example server.reviews.example=http://127.0.0.1:8088) replaces the
 * scheme, host and port of a URL for that host. Without it the URL stays as written.
 */
public class ServerHosts {

    public static String url(String url) {
        Uri uri = Uri.parse(url);
        String base = System.getProperty("server." + uri.getHost());
        if (base == null || base.isEmpty()) return url;
        String rest = uri.getEncodedPath() + (uri.getEncodedQuery() == null ? "" : "?" + uri.getEncodedQuery());
        return base.replaceAll("/+$", "") + rest;
    }
}
