/*
 * Declares the version 1 keyword metrics client: one lookup by keyword and an optional region, and
 * one lookup that sends a request object and returns a response object.
 */
package com.obdera.sps.keywordmetrics.v1;

import com.obdera.sps.keywordmetrics.web.api.v1.Metrics;
import com.obdera.sps.keywordmetrics.web.api.v1.MetricsRequest;
import com.obdera.sps.keywordmetrics.web.api.v1.MetricsResponse;

import java.io.IOException;

import org.jetbrains.annotations.Nullable;

public interface KeywordMetricsClient {
    Metrics getMetrics(String keyword, @Nullable String region) throws IOException, InterruptedException ;
    MetricsResponse getMetrics(MetricsRequest request) throws IOException, InterruptedException ;
}
