package com.obdera.sps.httpclient;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the outside HTTP client library's response: status code, reason phrase, headers keyed as
 * the server wrote them, and the body as text.
 */
public record HttpResponse(int statusCode, String message, Map<String, List<String>> headers, String body) {
}
