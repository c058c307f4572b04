/*
 * Declares a checked IOException subtype that carries only a message string, with no cause.
 */
package com.obdera.sps.keywordmetrics.v2.impl.exception;

import java.io.IOException;

public class TaskFailedException extends IOException {
    public TaskFailedException(String message) {
        super(message);
    }
}
