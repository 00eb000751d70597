/*
 * Sends one authenticated GET to api/user/seen, with the message id and user id as query
 * parameters, using OkHttp on an AsyncTask background thread, and ignores the reply.
 */
package com.bravevik.free.travel.chat.singles.requests;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.bravevik.free.travel.chat.singles.utils.Me;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class SeenRequest {

    private Context context;
    private String id;
    private String userid;

    public SeenRequest(Context c, String messageId, String userId) {
        context = c;
        id = messageId;
        userid= userId;
    }

    public void makeRequest() {
        // AsyncTask moves the blocking execute call off the calling thread; its String parameters
        // are never used.
        new AsyncTask<String, Void, Void>() {
            @Override
            protected Void doInBackground(String... params) {
                OkHttpClient client = new OkHttpClient();

                Request request = new Request.Builder()
                        .addHeader("Authorization", new Me(context).loadToken())
                        .url(Me.BASE_URL + "api/user/seen?id=" + id + "&userid=" + userid)
                        .build();
                try {
                    // The body is read in full and discarded; any failure is only printed.
                    client.newCall(request).execute().body().string();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }
            @Override
            protected void onPostExecute(Void result) {
                // Runs on the main thread after doInBackground returns, whether or not the call
                // succeeded.
                Log.d("response", "outgoing");
            }
        }.execute();
    }
}
