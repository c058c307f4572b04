package com.obdera.sps.auth.client;

/**
 * Stand-in for the sign-in library's token holder: holds the current token, and several clients may share it.
 */
public class TokenHolder {
    private volatile String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
