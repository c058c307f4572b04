package com.obdera.sps.httpclient.impl;

/**
 * Stand-in for the outside HTTP client library's JSON request body.
 */
public record JsonPostData(String json) {
}
