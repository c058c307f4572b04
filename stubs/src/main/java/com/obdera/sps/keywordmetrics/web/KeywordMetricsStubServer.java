package com.obdera.sps.keywordmetrics.web;

import com.obdera.sps.keywordmetrics.web.api.v2.CheckRequest;
import com.obdera.sps.keywordmetrics.web.api.v2.CheckResponse;
import com.obdera.sps.keywordmetrics.web.api.v2.ErrorResponse;
import com.obdera.sps.keywordmetrics.web.api.v2.Metrics;
import com.obdera.sps.keywordmetrics.web.api.v2.MetricsRequest;
import com.obdera.sps.keywordmetrics.web.api.v2.MetricsResponse;
import com.obdera.sps.keywordmetrics.web.api.v2.QuotaExceededErrorResponse;
import com.obdera.sps.keywordmetrics.web.api.v2.SuggestRequest;
import com.obdera.sps.keywordmetrics.web.api.v2.SuggestResponse;
import com.obdera.sps.keywordmetrics.web.api.v2.TaskStatusResponse;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.jetbrains.annotations.Nullable;

/**
 * A stand-in for the keyword-metrics back end and its sign-in service, bound to localhost, for the example
 * and the tests. It keeps everything in memory. Its metric values are worked out from the keyword's text:
 * they are stand-in values, not real metrics. The v1 and v2 bodies are alike, so both are written with the
 * v2 data classes.
 */
public class KeywordMetricsStubServer {
    private static final Pattern TASK = Pattern.compile("/keyword-metrics/v2/tasks/([^/]+)(/result)?");

    private final ObjectMapper objectMapper = new ObjectMapper().registerModule(new JavaTimeModule());
    private final Set<Map<String, String>> credentials;
    private final int tasksPerDay;
    private final HttpServer server;
    private final Set<String> authorizations = new HashSet<>();
    private final Set<String> askedKeywords = new LinkedHashSet<>();
    private final Map<String, Task> tasks = new HashMap<>();

    private static class Task {
        private final boolean failed;
        private final Object result;
        private boolean polled;

        private Task(boolean failed, Object result) {
            this.failed = failed;
            this.result = result;
        }
    }

    /**
     * Starts at once on the port given (0 = any free one), accepting the registration name and key or the
     * personal id, and at most tasksPerDay tasks.
     */
    public KeywordMetricsStubServer(int port, String regName, String regKey, String personalId, int tasksPerDay) throws IOException {
        this.credentials = Set.of(Map.of("regName", regName, "regKey", regKey), Map.of("personalId", personalId));
        this.tasksPerDay = tasksPerDay;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            boolean get = exchange.getRequestMethod().equals("GET");
            Matcher task = TASK.matcher(path);
            if (path.equals("/auth/token")) {
                signIn(exchange);
            } else if (!authorizations.contains(exchange.getRequestHeaders().getFirst("Authorization"))) {
                send(exchange, 401, null);
            } else if (path.matches("/keyword-metrics/v[12]/get-keyword-metrics") && get) {
                Map<String, String> query = query(exchange);
                String keyword = query.get("keyword");
                if (keyword == null || keyword.isBlank()) {
                    send(exchange, 400, null);
                } else {
                    send(exchange, 200, metrics(keyword, query.get("region")));
                }
            } else if (path.matches("/keyword-metrics/v[12]/get-keyword-metrics")) {
                MetricsRequest request = read(exchange, MetricsRequest.class);
                send(exchange, 200, new MetricsResponse(metrics(request.getKeywords(), request.getRegion())));
            } else if (path.matches("/keyword-metrics/v2/(check-keyword-metrics|suggest-keywords)") && tasks.size() >= tasksPerDay) {
                List<String> errors = List.of("The day's limit of " + tasksPerDay + " tasks is used up");
                send(exchange, 429, new QuotaExceededErrorResponse(429, errors, tasksPerDay, LocalDate.now().plusDays(1)));
            } else if (path.equals("/keyword-metrics/v2/check-keyword-metrics")) {
                CheckRequest request = read(exchange, CheckRequest.class);
                boolean failed = request.getKeywords().stream().anyMatch(String::isBlank);
                submit(exchange, new Task(failed, new CheckResponse(metrics(request.getKeywords(), request.getRegion()))));
            } else if (path.equals("/keyword-metrics/v2/suggest-keywords")) {
                String seed = read(exchange, SuggestRequest.class).getKeyword();
                List<String> suggestions = askedKeywords.stream()
                        .filter(keyword -> keyword.contains(seed) && !keyword.equals(seed))
                        .collect(Collectors.toList());
                askedKeywords.add(seed);
                submit(exchange, new Task(seed.isBlank(), new SuggestResponse(suggestions)));
            } else if (task.matches() && tasks.containsKey(task.group(1))) {
                poll(exchange, task.group(1), task.group(2) != null);
            } else {
                send(exchange, 404, null);
            }
        } catch (Exception e) {
            send(exchange, 500, new ErrorResponse(500, List.of(String.valueOf(e))));
        }
    }

    private void signIn(HttpExchange exchange) throws IOException {
        if (credentials.contains(read(exchange, Map.class))) {
            String token = UUID.randomUUID().toString();
            authorizations.add("Bearer " + token);
            send(exchange, 200, Map.of("token", token));
        } else {
            send(exchange, 401, null);
        }
    }

    private List<Metrics> metrics(List<String> keywords, @Nullable String region) {
        return keywords.stream().map(keyword -> metrics(keyword, region)).collect(Collectors.toList());
    }

    private Metrics metrics(String keyword, @Nullable String region) {
        askedKeywords.add(keyword);
        int hash = Math.abs(Objects.hash(keyword, region) % 100_000);
        return new Metrics(keyword, region, hash * 10L, hash % 500 / 100.0);
    }

    private void submit(HttpExchange exchange, Task task) throws IOException {
        String id = String.valueOf(tasks.size() + 1);
        tasks.put(id, task);
        exchange.getResponseHeaders().set("Location", "/v2/tasks/" + id);
        send(exchange, 202, null);
    }

    /**
     * The first poll answers RUNNING, or FAILED; later polls redirect to the result.
     */
    private void poll(HttpExchange exchange, String id, boolean result) throws IOException {
        Task task = tasks.get(id);
        if (result) {
            send(exchange, 200, task.result);
        } else if (!task.polled) {
            task.polled = true;
            send(exchange, 200, new TaskStatusResponse(task.failed ? TaskStatusResponse.Status.FAILED : TaskStatusResponse.Status.RUNNING));
        } else {
            exchange.getResponseHeaders().set("Location", "/v2/tasks/" + id + "/result");
            send(exchange, 303, null);
        }
    }

    private Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] nameAndValue = pair.split("=", 2);
            query.put(decode(nameAndValue[0]), nameAndValue.length > 1 ? decode(nameAndValue[1]) : "");
        }
        return query;
    }

    private static String decode(String value) {
        return URLDecoder.decode(value, StandardCharsets.UTF_8);
    }

    private <T> T read(HttpExchange exchange, Class<T> type) throws IOException {
        return objectMapper.readValue(exchange.getRequestBody(), type);
    }

    private void send(HttpExchange exchange, int status, @Nullable Object body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : objectMapper.writeValueAsBytes(body);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
