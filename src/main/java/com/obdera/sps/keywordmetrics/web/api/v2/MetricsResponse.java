/*
 * Wraps the metrics answering a several-keyword request, one per keyword in the request's order.
 */
package com.obdera.sps.keywordmetrics.web.api.v2;

import java.util.List;

public class MetricsResponse {
    private List<Metrics> metrics;

    private MetricsResponse() {
    }

    public MetricsResponse(List<Metrics> metrics) {
        this.metrics = metrics;
    }

    public List<Metrics> getMetrics() {
        return metrics;
    }
}
