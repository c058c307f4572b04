/*
 * Error body for a used-up task quota that adds the daily limit and the date it resets; the stub
 * server sends it with status 429 and tomorrow's date.
 */
package com.obdera.sps.keywordmetrics.web.api.v2;

import java.time.LocalDate;
import java.util.List;

public class QuotaExceededErrorResponse extends ErrorResponse {
    private int limit;
    private LocalDate resetDate;

    private QuotaExceededErrorResponse() {
    }

    public QuotaExceededErrorResponse(int status, List<String> errors, int limit, LocalDate resetDate) {
        super(status, errors);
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
