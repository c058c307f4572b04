package com.obdera.sps.httpclient.impl;

import com.obdera.sps.httpclient.HttpClient;
import com.obdera.sps.httpclient.HttpRequest;
import com.obdera.sps.httpclient.HttpResponse;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the outside HTTP client library's client: sends the request over HttpURLConnection and
 * follows redirects only when the request asks for it.
 */
public class DefaultHttpClient implements HttpClient {
    @Override
    public HttpResponse execute(HttpRequest request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) request.url().openConnection();
        connection.setRequestMethod(request.method());
        connection.setInstanceFollowRedirects(request.followRedirects());
        request.headers().forEach(connection::setRequestProperty);
        if (request.body() != null) {
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request.body().getBytes(StandardCharsets.UTF_8));
            }
        }
        int statusCode = connection.getResponseCode();
        String body = "";
        try (InputStream in = statusCode < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            if (in != null) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        return new HttpResponse(statusCode, connection.getResponseMessage(), connection.getHeaderFields(), body);
    }
}
