/*
 * Tests the v1 and v2 clients end to end against a stub server started once for the class, and
 * against a second server with a lower limit in taskErrors. Each test builds its own clients, most
 * with a fresh TokenHolder, so they sign in anew. The shared server keeps its asked keywords and
 * tasks across tests, whatever order they run in. The suggestion assertion still holds because no
 * other test asks for a keyword containing socks.
 */
package com.obdera.sps.keywordmetrics;

import com.obdera.sps.auth.client.TokenHolder;
import com.obdera.sps.httpclient.impl.DefaultHttpClient;
import com.obdera.sps.keywordmetrics.v2.KeywordMetricsClient;
import com.obdera.sps.keywordmetrics.v2.impl.KeywordMetricsClientImpl;
import com.obdera.sps.keywordmetrics.v2.impl.exception.KeywordMetricsApiException;
import com.obdera.sps.keywordmetrics.v2.impl.exception.QuotaExceededException;
import com.obdera.sps.keywordmetrics.v2.impl.exception.TaskFailedException;
import com.obdera.sps.keywordmetrics.web.KeywordMetricsStubServer;
import com.obdera.sps.keywordmetrics.web.api.v2.CheckRequest;
import com.obdera.sps.keywordmetrics.web.api.v2.Metrics;
import com.obdera.sps.keywordmetrics.web.api.v2.MetricsRequest;
import com.obdera.sps.keywordmetrics.web.api.v2.SuggestRequest;

import java.io.IOException;
import java.time.LocalDate;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class KeywordMetricsClientTest {
    private static KeywordMetricsStubServer server;
    private static String url;

    @BeforeAll
    static void start() throws IOException {
        // Port 0 picks a free port; 100 tasks a day is far above the two tasks the tests submit to
        // this server.
        server = new KeywordMetricsStubServer(0, "name", "key", "person", 100);
        url = "http://localhost:" + server.getPort();
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    /**
     * Signs in with the registration name and the given key, so a wrong key makes the sign-in
     * fail.
     */
    private static com.obdera.sps.keywordmetrics.v1.KeywordMetricsClient v1(TokenHolder tokenHolder, String regKey) {
        return new com.obdera.sps.keywordmetrics.v1.impl.KeywordMetricsClientImpl(new DefaultHttpClient(), tokenHolder, url, url, "name", regKey);
    }

    /**
     * Signs in with the personal id; the base URL parameter lets taskErrors point the client at
     * its own server.
     */
    private static KeywordMetricsClient v2(TokenHolder tokenHolder, String baseUrl, int pollingTimeoutSeconds) {
        return new KeywordMetricsClientImpl(new DefaultHttpClient(), tokenHolder, baseUrl, baseUrl, "person", pollingTimeoutSeconds);
    }

    @Test
    void v1MetricsOfOneKeyword() throws Exception {
        var metrics = v1(new TokenHolder(), "key").getMetrics("red shoes", "us");
        assertEquals(List.of("red shoes", "us"), List.of(metrics.getKeyword(), metrics.getRegion()));
        // With no region in the request, the answer carries none either.
        assertNull(v1(new TokenHolder(), "key").getMetrics("red shoes", null).getRegion());
    }

    @Test
    void v1MetricsOfSeveralKeywords() throws Exception {
        var request = new com.obdera.sps.keywordmetrics.web.api.v1.MetricsRequest(List.of("hat", "cap"), "us");
        var metrics = v1(new TokenHolder(), "key").getMetrics(request).getMetrics();
        assertEquals(List.of("hat", "cap"), List.of(metrics.get(0).getKeyword(), metrics.get(1).getKeyword()));
    }

    @Test
    void v2MetricsOfOneKeyword() throws Exception {
        assertEquals("boots", v2(new TokenHolder(), url, 120).getMetrics("boots", null).getKeyword());
    }

    @Test
    void v2MetricsOfSeveralKeywords() throws Exception {
        List<Metrics> metrics = v2(new TokenHolder(), url, 120).getMetrics(new MetricsRequest(List.of("hat", "cap"), null)).getMetrics();
        assertEquals(List.of("hat", "cap"), metrics.stream().map(Metrics::getKeyword).collect(Collectors.toList()));
    }

    @Test
    void v2CheckOfKeywordMetrics() throws Exception {
        List<Metrics> metrics = v2(new TokenHolder(), url, 120).checkMetrics(new CheckRequest(List.of("scarf", "gloves"), "de")).getMetrics();
        assertEquals(List.of("scarf", "gloves"), metrics.stream().map(Metrics::getKeyword).collect(Collectors.toList()));
    }

    @Test
    void v2KeywordSuggestions() throws Exception {
        KeywordMetricsClient v2 = v2(new TokenHolder(), url, 120);
        v2.getMetrics(new MetricsRequest(List.of("wool socks", "socks", "shirt"), null));
        // The metrics call records wool socks, socks and shirt; the stub then keeps the asked
        // keywords that contain socks but are not socks itself, which leaves only wool socks.
        assertEquals(List.of("wool socks"), v2.suggestKeywords(new SuggestRequest("socks", null)).getKeywords());
    }

    @Test
    void signInWithRegistrationOrPersonalIdIntoASharedTokenHolder() throws Exception {
        // v1 signs in and stores a token in the shared holder; v2 finds it set and reuses it,
        // while a separate holder gets a fresh random token.
        TokenHolder shared = new TokenHolder();
        v1(shared, "key").getMetrics("hat", null);
        String token = shared.getToken();
        // The stub accepts the v1 sign-in's token on v2 paths because it keeps one set of tokens
        // for both.
        v2(shared, url, 120).getMetrics("hat", null);
        assertEquals(token, shared.getToken());
        TokenHolder own = new TokenHolder();
        v2(own, url, 120).getMetrics("hat", null);
        assertNotEquals(token, own.getToken());
    }

    @Test
    void badRequestAndWrongCredentialsEndInIOException() {
        // A blank keyword gets status 400, and wrong credentials get a 401 at sign-in; each
        // IOException carries the status's reason phrase as its message.
        assertEquals("Bad Request", assertThrows(IOException.class, () -> v1(new TokenHolder(), "key").getMetrics(" ", null)).getMessage());
        assertEquals("Unauthorized", assertThrows(IOException.class, () -> v1(new TokenHolder(), "wrong").getMetrics("hat", null)).getMessage());
    }

    @Test
    void taskErrors() throws Exception {
        // Allows only two tasks, so each assertion below depends on the tasks submitted before it,
        // and their order must stay as it is.
        KeywordMetricsStubServer limited = new KeywordMetricsStubServer(0, "name", "key", "person", 2);
        try {
            KeywordMetricsClient v2 = v2(new TokenHolder(), "http://localhost:" + limited.getPort(), 2);
            // Task 1: the blank keyword makes the stub mark the task failed, so its first poll
            // answers FAILED.
            assertThrows(TaskFailedException.class, () -> v2.checkMetrics(new CheckRequest(List.of("hat", " "), null)));
            // A null keyword list throws inside the stub before any task is stored, so the stub
            // answers 500 with the exception's text and the task count stays at one.
            KeywordMetricsApiException error = assertThrows(KeywordMetricsApiException.class, () -> v2.checkMetrics(new CheckRequest(null, null)));
            assertEquals(500, error.getStatusCode());
            assertTrue(error.getErrors().get(0).contains("NullPointerException"));
            // This call stores task 2 on the stub, which brings the count to the limit.
            assertThrows(IllegalStateException.class, () -> v2.suggestKeywords(new SuggestRequest("hat", null)));
            // With two tasks stored, the next submission gets a 429 with limit 2 and tomorrow as
            // the reset date.
            QuotaExceededException quota = assertThrows(QuotaExceededException.class, () -> v2.suggestKeywords(new SuggestRequest("hat", null)));
            assertEquals(List.of(2, LocalDate.now().plusDays(1)), List.of(quota.getLimit(), quota.getResetDate()));
        } finally {
            limited.stop();
        }
    }
}
