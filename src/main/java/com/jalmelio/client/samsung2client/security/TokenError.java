/*
 * Checked exception thrown when a token's bytes cannot be parsed.
 */
package com.jalmelio.client.samsung2client.security;

public class TokenError extends Exception {

    private static final long serialVersionUID = 1L;

    public TokenError (String msg) {
        super(msg);
    }
}
