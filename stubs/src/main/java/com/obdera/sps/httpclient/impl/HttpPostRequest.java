package com.obdera.sps.httpclient.impl;

import com.obdera.sps.httpclient.HttpRequest;

import java.net.MalformedURLException;

/**
 * Stand-in for the outside HTTP client library's POST request with a JSON body.
 */
public class HttpPostRequest extends HttpRequest {
    public HttpPostRequest(String url, JsonPostData postData) throws MalformedURLException {
        super("POST", url, false, postData.json());
    }
}
