/*
 * Calls the version 2 keyword metrics endpoints over HTTP through an AuthHttpClient and maps JSON
 * with a Jackson mapper that has JavaTimeModule registered. The two getMetrics methods make one
 * request each and parse the body only on status 200. checkMetrics and suggestKeywords share
 * doTaskPolling: it posts the request and expects 202 with a Location header. It then polls that
 * status URL and follows a 303 redirect to the result, stopping after a number of polls set by
 * pollingTimeoutSeconds. Failures map to different exceptions depending on the stage and the
 * status.
 */
package com.obdera.sps.keywordmetrics.v2.impl;

import com.obdera.sps.auth.client.AuthHttpClient;
import com.obdera.sps.auth.client.TokenHolder;
import com.obdera.sps.httpclient.HttpClient;
import com.obdera.sps.httpclient.HttpResponse;
import com.obdera.sps.httpclient.impl.HttpGetRequest;
import com.obdera.sps.httpclient.impl.HttpPostRequest;
import com.obdera.sps.httpclient.impl.JsonPostData;
import com.obdera.sps.httpclient.impl.UrlBuilder;
import com.obdera.sps.keywordmetrics.v2.KeywordMetricsClient;
import com.obdera.sps.keywordmetrics.v2.impl.exception.KeywordMetricsApiException;
import com.obdera.sps.keywordmetrics.v2.impl.exception.QuotaExceededException;
import com.obdera.sps.keywordmetrics.v2.impl.exception.TaskFailedException;
import com.obdera.sps.keywordmetrics.web.api.v2.CheckRequest;
import com.obdera.sps.keywordmetrics.web.api.v2.CheckResponse;
import com.obdera.sps.keywordmetrics.web.api.v2.ErrorResponse;
import com.obdera.sps.keywordmetrics.web.api.v2.Metrics;
import com.obdera.sps.keywordmetrics.web.api.v2.MetricsRequest;
import com.obdera.sps.keywordmetrics.web.api.v2.MetricsResponse;
import com.obdera.sps.keywordmetrics.web.api.v2.QuotaExceededErrorResponse;
import com.obdera.sps.keywordmetrics.web.api.v2.SuggestRequest;
import com.obdera.sps.keywordmetrics.web.api.v2.SuggestResponse;
import com.obdera.sps.keywordmetrics.web.api.v2.TaskStatusResponse;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class KeywordMetricsClientImpl implements KeywordMetricsClient {
    private static final String BASE_URL = "http://serp-manager.example";
    private static final String AUTH_URL = "http://serp-manager.example";

    /**
     * Caps the number of status polls rather than exact wall time. With the counter starting at 1
     * and a pre-increment check, a value of 120 allows 119 polls, and any value of 2 or less still
     * allows one poll.
     */
    private final int pollingTimeoutSeconds;
    private String baseUrl;
    private HttpClient httpClient;
    private ObjectMapper objectMapper;

    public KeywordMetricsClientImpl(HttpClient httpClient, TokenHolder tokenHolder, String regName, String regKey) {
        // 120 is the default poll limit used by both constructor families that omit
        // pollingTimeoutSeconds.
        this(httpClient, tokenHolder, regName, regKey, 120);
    }

    public KeywordMetricsClientImpl(HttpClient httpClient, TokenHolder tokenHolder, String regName, String regKey, int pollingTimeoutSeconds) {
        this(httpClient, tokenHolder, BASE_URL, AUTH_URL, regName, regKey, pollingTimeoutSeconds);
    }

    public KeywordMetricsClientImpl(HttpClient httpClient, TokenHolder tokenHolder, String baseUrl, String authBaseUrl, String regName, String regKey, int pollingTimeoutSeconds) {
        this(baseUrl, pollingTimeoutSeconds);
        this.httpClient = new AuthHttpClient(httpClient, tokenHolder, authBaseUrl, regName, regKey);
    }

    public KeywordMetricsClientImpl(HttpClient httpClient, TokenHolder tokenHolder, String personalId) {
        this(httpClient, tokenHolder, personalId, 120);
    }

    public KeywordMetricsClientImpl(HttpClient httpClient, TokenHolder tokenHolder, String personalId, int pollingTimeoutSeconds) {
        this(httpClient, tokenHolder, BASE_URL, AUTH_URL, personalId, pollingTimeoutSeconds);
    }

    public KeywordMetricsClientImpl(HttpClient httpClient, TokenHolder tokenHolder, String baseUrl, String authBaseUrl, String personalId, int pollingTimeoutSeconds) {
        this(baseUrl, pollingTimeoutSeconds);
        this.httpClient = new AuthHttpClient(httpClient, tokenHolder, authBaseUrl, personalId);
    }

    /**
     * Every public constructor runs this first: it sets the final poll limit and the mapper, and
     * the caller assigns httpClient afterwards.
     */
    private KeywordMetricsClientImpl(String baseUrl, int pollingTimeoutSeconds) {
        this.baseUrl = baseUrl;
        this.pollingTimeoutSeconds = pollingTimeoutSeconds;
        initObjectMapper();
    }

    /**
     * JavaTimeModule lets the mapper handle java.time values, which a plain ObjectMapper does not
     * support by default. Every request and response in this class goes through this one mapper.
     */
    private void initObjectMapper() {
        objectMapper = new ObjectMapper();
        objectMapper.registerModule(new JavaTimeModule());
    }

    @Override
    public Metrics getMetrics(String keyword, @Nullable String region) throws IOException, InterruptedException {
        String url = UrlBuilder.url(baseUrl)
                .append("keyword-metrics")
                .append("v2")
                .append("get-keyword-metrics")
                .queryParam("keyword", keyword)
                .queryParam("region", region)
                .build();

        HttpResponse httpResponse = httpClient.execute(new HttpGetRequest(url));
        // Only 200 is parsed. Every other status, including other 2xx codes and 500, becomes a
        // plain IOException with the response message, unlike the task methods below.
        if (httpResponse.statusCode() == 200) {
            return objectMapper.readValue(httpResponse.body(), Metrics.class);
        }

        throw new IOException(httpResponse.message());
    }

    @Override
    public MetricsResponse getMetrics(MetricsRequest request) throws IOException, InterruptedException {
        String url = UrlBuilder.url(baseUrl)
                .append("keyword-metrics")
                .append("v2")
                .append("get-keyword-metrics")
                .build();

        JsonPostData postData = new JsonPostData(objectMapper.writeValueAsString(request));
        HttpResponse httpResponse = httpClient.execute(new HttpPostRequest(url, postData));
        if (httpResponse.statusCode() == 200) {
            return objectMapper.readValue(httpResponse.body(), MetricsResponse.class);
        }

        throw new IOException(httpResponse.message());
    }

    @Override
    public CheckResponse checkMetrics(CheckRequest request) throws IOException, InterruptedException {
        // The call blocks, sleeping between polls, until it gets a result, a failure, or reaches
        // the poll limit.
        return doTaskPolling("check-keyword-metrics", request, CheckResponse.class);
    }

    @Override
    public SuggestResponse suggestKeywords(SuggestRequest request) throws IOException, InterruptedException {
        return doTaskPolling("suggest-keywords", request, SuggestResponse.class);
    }

    // Submits the task, then polls its status once a second until the server redirects (303) to the result
    private <T> T doTaskPolling(String taskUrlPath, Object request, Class<T> resultType) throws IOException, InterruptedException {
        String url = UrlBuilder.url(baseUrl)
                .append("keyword-metrics")
                .append("v2")
                .append(taskUrlPath)
                .build();

        // The submission is a single POST. A 202 starts polling, a 429 carries a quota body, and
        // any other status goes to throwException.
        HttpResponse httpResponse = httpClient.execute(new HttpPostRequest(url, new JsonPostData(objectMapper.writeValueAsString(request))));
        switch (httpResponse.statusCode()) {
            case 202: {
                HttpGetRequest statusRequest = createGetRequestFromLocationHeader(httpResponse);
                // Counts polls made. The body runs once before the condition is checked, so at
                // least one poll happens.
                int requestCounter = 1;
                do {
                    // The sleep comes before each poll, so the first status request goes out about
                    // a second after the 202. An interrupt here propagates as
                    // InterruptedException.
                    Thread.sleep(1000);
                    HttpResponse statusResponse = httpClient.execute(statusRequest);
                    switch (statusResponse.statusCode()) {
                        case 200:
                            TaskStatusResponse taskStatusResponse = objectMapper.readValue(statusResponse.body(), TaskStatusResponse.class);
                            switch (taskStatusResponse.getStatus()) {
                                case PENDING:
                                case RUNNING:
                                    // continue inside a do-while jumps to the loop condition, so
                                    // pending and running statuses still count against the poll
                                    // limit.
                                    continue;
                                case FAILED:
                                    throw new TaskFailedException("Task failed");
                                case DONE:
                                    // A 200 reporting DONE is treated as an error because the
                                    // result is reached only through a 303 redirect.
                                    throw new IllegalArgumentException("Unsupported HTTP status. Expected: 303. Actual: " + statusResponse.statusCode());
                            }
                        case 404:
                            throw new TaskFailedException("Task not found");
                        case 303:
                            // The 303 Location points at the result. One GET fetches it, and its
                            // body is read as the caller's result type.
                            HttpGetRequest resultRequest = createGetRequestFromLocationHeader(statusResponse);
                            HttpResponse resultResponse = httpClient.execute(resultRequest);
                            switch (resultResponse.statusCode()) {
                                case 200:
                                    return objectMapper.readValue(resultResponse.body(), resultType);
                                case 404:
                                    throw new TaskFailedException("Task not found");
                                default:
                                    throw throwException(resultResponse);
                            }
                        // Any other status-poll code, such as 500 or 202, is ignored and polling
                        // goes on until the limit.
                        default:
                            continue;
                    }
                } while (++requestCounter < pollingTimeoutSeconds);

                // Reached only when the poll limit runs out without a 303, a 404 or a reported
                // failure.
                throw new IllegalStateException("Waiting for the task to complete is exceeded");
            }
            case 429:
                // The 429 body is parsed, and its limit, reset date, status and errors are passed
                // into the exception.
                QuotaExceededErrorResponse quotaResponse = objectMapper.readValue(httpResponse.body(), QuotaExceededErrorResponse.class);
                throw new QuotaExceededException(quotaResponse.getLimit(), quotaResponse.getResetDate(), quotaResponse.getStatus(), quotaResponse.getErrors());
            default:
                throw throwException(httpResponse);
        }
    }

    private HttpGetRequest createGetRequestFromLocationHeader(HttpResponse httpResponse) throws MalformedURLException {
        // Only the first Location value is used. The resulting URL is the base URL, then the
        // keyword-metrics segment, then that Location value.
        String statusLocation = httpResponse.headers().get("Location").get(0);
        String statusUrl = UrlBuilder.url(baseUrl).append("keyword-metrics").append(false, statusLocation).build();
        return new HttpGetRequest(statusUrl, false);
    }

    /**
     * For status 500 this returns an exception built from the parsed ErrorResponse, a
     * KeywordMetricsApiException and so an IOException. For any other status it throws an
     * IOException itself. Callers write throw throwException(...), so both paths end the calling
     * method.
     */
    private IOException throwException(HttpResponse httpResponse) throws IOException {
        switch (httpResponse.statusCode()) {
            case 500:
                ErrorResponse errorResponse = objectMapper.readValue(httpResponse.body(), ErrorResponse.class);
                return new KeywordMetricsApiException(errorResponse.getStatus(), errorResponse.getErrors());
            default:
                throw new IOException(httpResponse.message());
        }
    }
}
