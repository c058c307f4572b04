package com.obdera.sps.auth.client;

import com.obdera.sps.httpclient.HttpClient;
import com.obdera.sps.httpclient.HttpRequest;
import com.obdera.sps.httpclient.HttpResponse;
import com.obdera.sps.httpclient.impl.HttpPostRequest;
import com.obdera.sps.httpclient.impl.JsonPostData;
import com.obdera.sps.httpclient.impl.UrlBuilder;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Map;

/**
 * Stand-in for the sign-in library's client: signs in at {authBaseUrl}/auth/token when the holder has no
 * token, then sends each request on the wrapped client with that token as a bearer.
 */
public class AuthHttpClient implements HttpClient {
    private final ObjectMapper objectMapper = new ObjectMapper();
    private final HttpClient httpClient;
    private final TokenHolder tokenHolder;
    private final String authBaseUrl;
    private final Map<String, String> credentials;

    public AuthHttpClient(HttpClient httpClient, TokenHolder tokenHolder, String authBaseUrl, String regName, String regKey) {
        this(httpClient, tokenHolder, authBaseUrl, Map.of("regName", regName, "regKey", regKey));
    }

    public AuthHttpClient(HttpClient httpClient, TokenHolder tokenHolder, String authBaseUrl, String personalId) {
        this(httpClient, tokenHolder, authBaseUrl, Map.of("personalId", personalId));
    }

    private AuthHttpClient(HttpClient httpClient, TokenHolder tokenHolder, String authBaseUrl, Map<String, String> credentials) {
        this.httpClient = httpClient;
        this.tokenHolder = tokenHolder;
        this.authBaseUrl = authBaseUrl;
        this.credentials = credentials;
    }

    @Override
    public HttpResponse execute(HttpRequest request) throws IOException {
        if (tokenHolder.getToken() == null) {
            signIn();
        }
        request.headers().put("Authorization", "Bearer " + tokenHolder.getToken());
        return httpClient.execute(request);
    }

    private void signIn() throws IOException {
        String url = UrlBuilder.url(authBaseUrl).append("auth").append("token").build();
        HttpResponse response = httpClient.execute(new HttpPostRequest(url, new JsonPostData(objectMapper.writeValueAsString(credentials))));
        if (response.statusCode() != 200) {
            throw new IOException(response.message());
        }
        tokenHolder.setToken(objectMapper.readTree(response.body()).get("token").asText());
    }
}
