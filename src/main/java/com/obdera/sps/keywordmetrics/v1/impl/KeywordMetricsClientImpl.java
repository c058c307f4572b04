/*
 * Calls the version 1 keyword metrics endpoint over HTTP and maps JSON bodies with Jackson. Each
 * public constructor first runs the private one, which stores the base URL and creates the mapper.
 * It then wraps the given HTTP client in an AuthHttpClient, built either from a registration name
 * and key or from a personal id. Both getMetrics methods build the same path under the base URL
 * and send either a GET with query parameters or a POST with a JSON body. They parse the body only
 * on status 200.
 */
package com.obdera.sps.keywordmetrics.v1.impl;

import com.obdera.sps.auth.client.AuthHttpClient;
import com.obdera.sps.auth.client.TokenHolder;
import com.obdera.sps.httpclient.HttpClient;
import com.obdera.sps.httpclient.HttpResponse;
import com.obdera.sps.httpclient.impl.HttpGetRequest;
import com.obdera.sps.httpclient.impl.HttpPostRequest;
import com.obdera.sps.httpclient.impl.JsonPostData;
import com.obdera.sps.httpclient.impl.UrlBuilder;
import com.obdera.sps.keywordmetrics.v1.KeywordMetricsClient;
import com.obdera.sps.keywordmetrics.web.api.v1.Metrics;
import com.obdera.sps.keywordmetrics.web.api.v1.MetricsRequest;
import com.obdera.sps.keywordmetrics.web.api.v1.MetricsResponse;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import org.jetbrains.annotations.Nullable;

public class KeywordMetricsClientImpl implements KeywordMetricsClient {
    /**
     * Defaults used by the shorter constructors. The auth base URL goes only to the
     * AuthHttpClient, while the base URL prefixes every request path.
     */
    private static final String BASE_URL = "http://serp-manager.example";
    private static final String AUTH_URL = "http://serp-manager.example";

    private String baseUrl;
    private HttpClient httpClient;
    private ObjectMapper objectMapper;

    public KeywordMetricsClientImpl(HttpClient httpClient, TokenHolder tokenHolder, String regName, String regKey) {
        this(httpClient, tokenHolder, BASE_URL, AUTH_URL, regName, regKey);
    }

    /**
     * httpClient is assigned after the private constructor returns and is read only later, by the
     * getMetrics methods, so every request goes through the AuthHttpClient.
     */
    public KeywordMetricsClientImpl(HttpClient httpClient, TokenHolder tokenHolder, String baseUrl, String authBaseUrl, String regName, String regKey) {
        this(baseUrl);
        this.httpClient = new AuthHttpClient(httpClient, tokenHolder, authBaseUrl, regName, regKey);
    }

    public KeywordMetricsClientImpl(HttpClient httpClient, TokenHolder tokenHolder, String personalId) {
        this(httpClient, tokenHolder, BASE_URL, AUTH_URL, personalId);
    }

    public KeywordMetricsClientImpl(HttpClient httpClient, TokenHolder tokenHolder, String baseUrl, String authBaseUrl, String personalId) {
        this(baseUrl);
        this.httpClient = new AuthHttpClient(httpClient, tokenHolder, authBaseUrl, personalId);
    }

    private KeywordMetricsClientImpl(String baseUrl) {
        this.baseUrl = baseUrl;
        this.objectMapper = new ObjectMapper();
    }

    @Override
    public Metrics getMetrics(String keyword, @Nullable String region) throws IOException, InterruptedException {
        String url = UrlBuilder.url(baseUrl)
                .append("keyword-metrics")
                .append("v1")
                .append("get-keyword-metrics")
                .queryParam("keyword", keyword)
                .queryParam("region", region)
                .build();

        HttpResponse httpResponse = httpClient.execute(new HttpGetRequest(url));
        // Only 200 is parsed. Every other status, including other 2xx codes, ends in an
        // IOException carrying the response message, and the body is not read.
        if (httpResponse.statusCode() == 200) {
            return objectMapper.readValue(httpResponse.body(), Metrics.class);
        }

        throw new IOException(httpResponse.message());
    }

    @Override
    public MetricsResponse getMetrics(MetricsRequest request) throws IOException, InterruptedException {
        String url = UrlBuilder.url(baseUrl)
                .append("keyword-metrics")
                .append("v1")
                .append("get-keyword-metrics")
                .build();

        // The request is serialized with the same default-configured mapper that later reads the
        // MetricsResponse, so both directions share its settings.
        JsonPostData postData = new JsonPostData(objectMapper.writeValueAsString(request));
        HttpResponse httpResponse = httpClient.execute(new HttpPostRequest(url, postData));
        if (httpResponse.statusCode() == 200) {
            return objectMapper.readValue(httpResponse.body(), MetricsResponse.class);
        }

        throw new IOException(httpResponse.message());
    }
}
