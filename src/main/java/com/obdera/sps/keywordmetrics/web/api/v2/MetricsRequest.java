/*
 * Asks for several keywords' metrics in one region, which may be null; the stub server answers it
 * at once, without a task.
 */
package com.obdera.sps.keywordmetrics.web.api.v2;

import java.util.List;

public class MetricsRequest {
    private List<String> keywords;
    private String region;

    private MetricsRequest() {
    }

    public MetricsRequest(List<String> keywords, String region) {
        this.keywords = keywords;
        this.region = region;
    }

    public List<String> getKeywords() {
        return keywords;
    }

    public String getRegion() {
        return region;
    }
}
