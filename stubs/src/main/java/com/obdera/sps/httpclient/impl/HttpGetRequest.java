package com.obdera.sps.httpclient.impl;

import com.obdera.sps.httpclient.HttpRequest;

import java.net.MalformedURLException;

/**
 * Stand-in for the outside HTTP client library's GET request; it follows redirects unless told not to.
 */
public class HttpGetRequest extends HttpRequest {
    public HttpGetRequest(String url) throws MalformedURLException {
        this(url, true);
    }

    public HttpGetRequest(String url, boolean followRedirects) throws MalformedURLException {
        super("GET", url, followRedirects, null);
    }
}
