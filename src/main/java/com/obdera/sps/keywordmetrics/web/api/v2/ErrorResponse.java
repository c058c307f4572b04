/*
 * Error body that repeats the HTTP status beside its error texts; the protected no-argument
 * constructor lets the quota-error subclass have one too.
 */
package com.obdera.sps.keywordmetrics.web.api.v2;

import java.util.List;

public class ErrorResponse {
    private int status;
    private List<String> errors;

    protected ErrorResponse() {
    }

    public ErrorResponse(int status, List<String> errors) {
        this.status = status;
        this.errors = errors;
    }

    public int getStatus() {
        return status;
    }

    public List<String> getErrors() {
        return errors;
    }
}
