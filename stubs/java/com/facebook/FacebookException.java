// Stand-in for the Facebook SDK (not usable here: signing in needs Facebook's app or site),
// written from the app's calls.
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
