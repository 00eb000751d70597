// Stand-in for the Facebook SDK (not usable here: signing in needs Facebook's app or site),
// written from the app's calls.
package com.facebook;

/**
 * The outcome of a sign-in: the profile on success, or a cancel, or an error.
 */
public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
