// Replacement for com.suny.libs.net.exception.TokenException: the error a request gets when the
// server says the login token has expired.
package com.suny.libs.net.exception;

public class TokenException extends Exception {

    public TokenException(String message) {
        super(message);
    }
}
