package com.obdera.sps.httpclient.impl;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.Nullable;

/**
 * Stand-in for the outside HTTP client library's URL builder: appends path segments and query parameters
 * to a base URL.
 */
public class UrlBuilder {
    private final StringBuilder url;
    private char separator = '?';

    private UrlBuilder(String baseUrl) {
        this.url = new StringBuilder(baseUrl);
    }

    public static UrlBuilder url(String baseUrl) {
        return new UrlBuilder(baseUrl);
    }

    /**
     * Appends one path segment, encoded.
     */
    public UrlBuilder append(String segment) {
        return append(true, segment);
    }

    /**
     * With encode false, the path is appended as it is, its leading slash included.
     */
    public UrlBuilder append(boolean encode, String path) {
        url.append(encode ? "/" + encode(path).replace("+", "%20") : path);
        return this;
    }

    /**
     * A null value leaves the parameter out.
     */
    public UrlBuilder queryParam(String name, @Nullable String value) {
        if (value != null) {
            url.append(separator).append(encode(name)).append('=').append(encode(value));
            separator = '&';
        }
        return this;
    }

    public String build() {
        return url.toString();
    }

    private static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }
}
