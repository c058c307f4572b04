package com.obdera.sps.keywordmetrics.v2.impl.exception;

import java.time.LocalDate;
import java.util.List;

/**
 * Exception thrown when the client attempts to make a request, that exceeds the defined quota.
 */
public class QuotaExceededException extends KeywordMetricsApiException {
    private final int limit;
    private final LocalDate resetDate;

    /**
     * Stores limit and reset date unchecked, so resetDate can be null; status code and errors go
     * to the superclass.
     */
    public QuotaExceededException(int limit, LocalDate resetDate, int statusCode, List<String> errors) {
        super(statusCode, errors);
        this.limit = limit;
        this.resetDate = resetDate;
    }

    public int getLimit() {
        return limit;
    }

    public LocalDate getResetDate() {
        return resetDate;
    }
}
