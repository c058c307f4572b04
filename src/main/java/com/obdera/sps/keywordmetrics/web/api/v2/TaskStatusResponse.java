/*
 * Reports a task's state; the stub server answers the first poll with RUNNING or FAILED and never
 * sends PENDING or DONE.
 */
package com.obdera.sps.keywordmetrics.web.api.v2;

public class TaskStatusResponse {
    public enum Status {
        PENDING, RUNNING, DONE, FAILED
    }

    private Status status;

    private TaskStatusResponse() {
    }

    public TaskStatusResponse(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }
}
