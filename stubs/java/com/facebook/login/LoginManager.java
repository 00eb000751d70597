// Stand-in for the Facebook SDK (not usable here: signing in needs Facebook's app or site),
// written from the app's calls. It signs in a local account instead of a Facebook one.
package com.facebook.login;

import android.app.Activity;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;

/**
 * Signs in the local account and hands its profile to the callback, as Facebook's profile request
 * would: id, first_name, last_name, email, birthday ("MM/dd/yyyy"), gender, locale, picture (a URL,
 * "" for none), education, work, hobbies and token_for_business.
 *
 * The account is the one given to setAccount, else one built from the system properties
 * facebook.account.&lt;field&gt; (for example -Dfacebook.account.id=2 -Dfacebook.account.first_name=Sam),
 * each field defaulting to Alex Traveller's. So a test or a run can sign in different people.
 */
public class LoginManager {

    private static final String[][] DEFAULT_ACCOUNT = {
            {"id", "100000000000001"},
            {"first_name", "Alex"},
            {"last_name", "Traveller"},
            {"email", "alex.traveller@example.com"},
            {"birthday", "06/15/1990"},
            {"gender", "male"},
            {"locale", "en_US"},
            {"picture", ""},
            {"education", ""},
            {"work", ""},
            {"hobbies", ""},
            {"token_for_business", "alex-traveller"},
    };

    private static LoginManager instance;
    private static JSONObject account;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * The account the next logIn signs in; null goes back to the one from the system properties.
     */
    public static synchronized void setAccount(JSONObject newAccount) {
        account = newAccount;
    }

    /**
     * Signs in and answers at once with a copy of the account's profile. The permissions are
     * those Facebook would be asked for; the local account grants them all.
     */
    public void logIn(Activity activity, Collection<String> permissions, FacebookCallback<JSONObject> callback) {
        JSONObject result;
        try {
            result = new JSONObject(currentAccount().toString());
        } catch (JSONException e) {
            callback.onError(new FacebookException(e.getMessage()));
            return;
        }
        callback.onSuccess(result);
    }

    /**
     * Nothing stays signed in here: each logIn answers afresh, so there is nothing to forget.
     */
    public void logOut() {
    }

    private static synchronized JSONObject currentAccount() throws JSONException {
        if (account != null) {
            return account;
        }
        JSONObject fromProperties = new JSONObject();
        for (String[] field : DEFAULT_ACCOUNT) {
            fromProperties.put(field[0], System.getProperty("facebook.account." + field[0], field[1]));
        }
        return fromProperties;
    }
}
