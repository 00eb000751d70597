package com.bravevik.free.travel.chat.singles.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bravevik.free.travel.chat.singles.R;
import com.bravevik.free.travel.chat.singles.requests.LoginRequest;
import com.bravevik.free.travel.chat.singles.requests.ProfileRequest;
import com.bravevik.free.travel.chat.singles.utils.Me;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;

/**
 * The launcher. A user with a saved id goes on to the profile load, which opens HomeActivity;
 * anyone else signs in with Facebook, whose profile fields LoginRequest sends to the backend.
 */
public class LoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.activity_login);
        String id = new Me(this).loadId();
        if (!id.equals("")) {
            new ProfileRequest(this, id).makeRequest();
            return;
        }
        findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginManager.getInstance().logIn(LoginActivity.this,
                        Arrays.asList("public_profile", "email", "user_birthday", "user_gender"), callback);
            }
        });
    }

    private final FacebookCallback<JSONObject> callback = new FacebookCallback<JSONObject>() {
        @Override
        public void onSuccess(JSONObject profile) {
            Bundle bundle = new Bundle();
            for (String key : new String[]{"education", "work", "hobbies", "first_name", "last_name",
                    "token_for_business", "picture", "gender", "locale", "email"}) {
                bundle.putString(key, profile.optString(key));
            }
            bundle.putString("facebookId", profile.optString("id"));
            // Facebook gives MM/dd/yyyy; the backend keeps Unix seconds
            try {
                long birthday = new SimpleDateFormat("MM/dd/yyyy", Locale.US).parse(profile.optString("birthday")).getTime() / 1000;
                bundle.putString("birthday", String.valueOf(birthday));
            } catch (Exception e) {
                bundle.putString("birthday", "");
            }
            new LoginRequest(LoginActivity.this, bundle).makeRequest();
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onError(FacebookException error) {
            Toast.makeText(LoginActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
        }
    };
}
