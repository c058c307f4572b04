package com.obdera.sps.keywordmetrics.v2.impl.exception;

import java.io.IOException;
import java.util.List;

/**
 * An error answer of the keyword-metrics API, with its status code and the errors it lists.
 */
public class KeywordMetricsApiException extends IOException {
    private final int statusCode;
    private final List<String> errors;

    public KeywordMetricsApiException(int statusCode, List<String> errors) {
        super("Status " + statusCode + ": " + errors);
        this.statusCode = statusCode;
        this.errors = errors;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public List<String> getErrors() {
        return errors;
    }
}
