/*
 * Wraps the suggested keywords; the stub server lists them in the order they were first asked.
 */
package com.obdera.sps.keywordmetrics.web.api.v2;

import java.util.List;

public class SuggestResponse {
    private List<String> keywords;

    private SuggestResponse() {
    }

    public SuggestResponse(List<String> keywords) {
        this.keywords = keywords;
    }

    public List<String> getKeywords() {
        return keywords;
    }
}
