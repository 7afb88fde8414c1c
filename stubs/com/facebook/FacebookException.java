// Stand-in for Facebook SDK FacebookException: an unchecked SDK error.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
