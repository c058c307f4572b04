/*
 * Drives both client versions against one in-process stub server. The v1 client signs in with a
 * registration name and key and the v2 client with a personal id, each into its own TokenHolder,
 * while both share one HTTP client. The one-keyword calls use only the first argument and the
 * others send all of them; the suggestion call comes last, after the stub has recorded every
 * keyword asked.
 */
package com.obdera.sps.keywordmetrics;

import com.obdera.sps.auth.client.TokenHolder;
import com.obdera.sps.httpclient.HttpClient;
import com.obdera.sps.httpclient.impl.DefaultHttpClient;
import com.obdera.sps.keywordmetrics.web.KeywordMetricsStubServer;
import com.obdera.sps.keywordmetrics.web.api.v2.CheckRequest;
import com.obdera.sps.keywordmetrics.web.api.v2.SuggestRequest;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;

/**
 * Starts the stand-in back end on a free port, then runs every job of both clients on the keywords given as
 * arguments and prints each result as JSON.
 */
public class Example {
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    public static void main(String[] args) throws Exception {
        // Port 0 picks a free port; the limit of 10 tasks leaves room for the two tasks this run
        // submits, the check and the suggestion.
        KeywordMetricsStubServer server = new KeywordMetricsStubServer(0, "example", "example-key", "example-person", 10);
        try {
            String url = "http://localhost:" + server.getPort();
            HttpClient httpClient = new DefaultHttpClient();
            // The stub answers both sign-in and API paths, so the same URL serves as both URL
            // arguments.
            com.obdera.sps.keywordmetrics.v1.KeywordMetricsClient v1 = new com.obdera.sps.keywordmetrics.v1.impl.KeywordMetricsClientImpl(
                    httpClient, new TokenHolder(), url, url, "example", "example-key");
            com.obdera.sps.keywordmetrics.v2.KeywordMetricsClient v2 = new com.obdera.sps.keywordmetrics.v2.impl.KeywordMetricsClientImpl(
                    httpClient, new TokenHolder(), url, url, "example-person", 120);
            List<String> keywords = List.of(args);

            // With no arguments this line throws, and the finally block still stops the server.
            print("v1 metrics of '" + args[0] + "' in region us", v1.getMetrics(args[0], "us"));
            print("v2 metrics of '" + args[0] + "'", v2.getMetrics(args[0], null));
            print("v1 metrics of all keywords", v1.getMetrics(new com.obdera.sps.keywordmetrics.web.api.v1.MetricsRequest(keywords, null)));
            print("v2 metrics of all keywords", v2.getMetrics(new com.obdera.sps.keywordmetrics.web.api.v2.MetricsRequest(keywords, null)));
            print("v2 check of all keywords", v2.checkMetrics(new CheckRequest(keywords, null)));
            // With the arguments socks and wool socks this prints wool socks, since the stub
            // suggests earlier asked keywords that contain the seed but differ from it.
            print("v2 suggestions for '" + args[0] + "'", v2.suggestKeywords(new SuggestRequest(args[0], null)));
        } finally {
            server.stop();
        }
    }

    private static void print(String label, Object result) throws Exception {
        System.out.println(label + ": " + OBJECT_MAPPER.writeValueAsString(result));
    }
}
