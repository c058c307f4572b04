package com.obdera.sps.httpclient;

import java.io.IOException;

/**
 * Stand-in for the outside HTTP client library: sends a request and returns its response.
 */
public interface HttpClient {
    HttpResponse execute(HttpRequest request) throws IOException;
}
