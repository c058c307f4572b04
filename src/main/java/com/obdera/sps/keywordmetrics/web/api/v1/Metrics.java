/*
 * Holds one keyword's metrics for a region, search volume as a whole number and cpc as a fraction;
 * there are no setters, so only the public constructor or reflection through the private
 * no-argument one fills the fields.
 */
package com.obdera.sps.keywordmetrics.web.api.v1;

public class Metrics {
    private String keyword;
    private String region;
    private long searchVolume;
    private double cpc;

    private Metrics() {
    }

    public Metrics(String keyword, String region, long searchVolume, double cpc) {
        this.keyword = keyword;
        this.region = region;
        this.searchVolume = searchVolume;
        this.cpc = cpc;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getRegion() {
        return region;
    }

    public long getSearchVolume() {
        return searchVolume;
    }

    public double getCpc() {
        return cpc;
    }
}
