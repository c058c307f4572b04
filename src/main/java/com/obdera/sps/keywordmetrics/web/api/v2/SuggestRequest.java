/*
 * Asks for keywords related to one seed keyword in a region; the stub server suggests earlier
 * asked keywords that contain the seed.
 */
package com.obdera.sps.keywordmetrics.web.api.v2;

public class SuggestRequest {
    private String keyword;
    private String region;

    private SuggestRequest() {
    }

    public SuggestRequest(String keyword, String region) {
        this.keyword = keyword;
        this.region = region;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getRegion() {
        return region;
    }
}
