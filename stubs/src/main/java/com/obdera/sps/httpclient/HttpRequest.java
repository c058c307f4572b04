package com.obdera.sps.httpclient;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Stand-in for the outside HTTP client library's request: method, URL, whether redirects are followed,
 * headers and an optional JSON body.
 */
public class HttpRequest {
    private final String method;
    private final URL url;
    private final boolean followRedirects;
    private final String body;
    private final Map<String, String> headers = new HashMap<>();

    protected HttpRequest(String method, String url, boolean followRedirects, @Nullable String body) throws MalformedURLException {
        this.method = method;
        this.url = new URL(url);
        this.followRedirects = followRedirects;
        this.body = body;
    }

    public String method() {
        return method;
    }

    public URL url() {
        return url;
    }

    public boolean followRedirects() {
        return followRedirects;
    }

    public @Nullable String body() {
        return body;
    }

    public Map<String, String> headers() {
        return headers;
    }
}
