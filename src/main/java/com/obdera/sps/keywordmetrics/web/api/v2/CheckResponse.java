/*
 * Wraps the metrics a finished check task yields, one per requested keyword, in request order.
 */
package com.obdera.sps.keywordmetrics.web.api.v2;

import java.util.List;

public class CheckResponse {
    private List<Metrics> metrics;

    private CheckResponse() {
    }

    public CheckResponse(List<Metrics> metrics) {
        this.metrics = metrics;
    }

    public List<Metrics> getMetrics() {
        return metrics;
    }
}
