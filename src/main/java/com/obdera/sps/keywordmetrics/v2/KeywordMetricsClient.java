/*
 * Declares the version 2 keyword metrics client: the same two metrics lookups as version 1, plus
 * checkMetrics and suggestKeywords. KeywordMetricsClientImpl in the impl package runs those two as
 * server-side tasks that it submits and then polls until a result is ready.
 */
package com.obdera.sps.keywordmetrics.v2;

import com.obdera.sps.keywordmetrics.web.api.v2.CheckRequest;
import com.obdera.sps.keywordmetrics.web.api.v2.CheckResponse;
import com.obdera.sps.keywordmetrics.web.api.v2.Metrics;
import com.obdera.sps.keywordmetrics.web.api.v2.MetricsRequest;
import com.obdera.sps.keywordmetrics.web.api.v2.MetricsResponse;
import com.obdera.sps.keywordmetrics.web.api.v2.SuggestRequest;
import com.obdera.sps.keywordmetrics.web.api.v2.SuggestResponse;

import java.io.IOException;

import org.jetbrains.annotations.Nullable;

public interface KeywordMetricsClient {
    Metrics getMetrics(String keyword, @Nullable String region) throws IOException, InterruptedException ;
    MetricsResponse getMetrics(MetricsRequest request) throws IOException, InterruptedException ;
    CheckResponse checkMetrics(CheckRequest request) throws IOException, InterruptedException ;
    SuggestResponse suggestKeywords(SuggestRequest request) throws IOException, InterruptedException ;
}
