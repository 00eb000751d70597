/*
 * Uploads a message with an optional picture as a multipart POST to api/user/picture on an
 * AsyncTask worker thread. The five text fields come from the constructor, and the picture part is
 * added only when the file is non-null. The reply is parsed as JSON on the worker thread. Any
 * network or parse failure is only printed, and the caller gets no result back.
 */
package com.bravevik.free.travel.chat.singles.requests;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import com.bravevik.free.travel.chat.singles.utils.Me;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class PictureRequest {
    private Activity context;
    private String myId;
    private String userid;
    private String name;
    private String username;
    private String message;

    /**
     * Optional: when it is null, the request carries only the five text fields.
     */
    private File Photo;
    public PictureRequest(Activity context, String myId, String userid, String name, String username, String message, File Photo) {
        this.context = context;
        this.myId = myId;
        this.userid = userid;
        this.name = name;
        this.username = username;
        this.message = message;
        this.Photo = Photo;
    }

    /**
     * Returns at once. All network work happens on the AsyncTask worker thread.
     */
    public void makeRequest() {
        new AsyncTask<String, Void, Void>() {
            @Override
            protected Void doInBackground(String... params) {
                // A wildcard image type, used whatever the file's format, while the part file name
                // is picture.jpg.
                MediaType MEDIA_TYPE_PNG = MediaType.parse("image/*");
                OkHttpClient client = new OkHttpClient();
                // Text parts go in this order: myId, userid, name, username, message.
                MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("myId", myId)
                        .addFormDataPart("userid", userid)
                        .addFormDataPart("name", name)
                        .addFormDataPart("username", username)
                        .addFormDataPart("message", message);


                if (Photo != null) {
                    builder.addFormDataPart("picture", "picture.jpg",
                            RequestBody.create(MEDIA_TYPE_PNG, Photo));
                }

                RequestBody requestBody = builder.build();
                // The Authorization header is the value loadToken returns, read on the worker
                // thread just before sending. The URL is BASE_URL followed by api/user/picture.
                Request request = new Request.Builder()
                        .addHeader("Authorization", new Me(context).loadToken())
                        .url(Me.BASE_URL + "api/user/picture")
                        .post(requestBody)
                        .build();
                try {
                    // Blocks the worker until the server replies. A network or IO failure goes
                    // straight to the catch.
                    Response response = client.newCall(request).execute();
                    JSONObject json = new JSONObject(response.body().string());

                    // myId, userid, name, username and message must all be in the reply; if any is
                    // missing, getString throws into the catch. picture alone defaults to empty
                    // text.
                    String _myId = json.getString("myId");
                    String _userId = json.getString("userid");
                    String name = json.getString("name");
                    String username = json.getString("username");
                    String message = json.getString("message");
                    String picture = json.has("picture")? json.getString("picture") : "";


                } catch (Exception e) {
                    // Errors are only printed: no toast is shown and no retry is made.
                    e.printStackTrace();


                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {

            }
        }.execute();
    }

    /**
     * Posts the toast through runOnUiThread, so it is safe to call from the worker thread.
     */
    private void makeToast(final String msg) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

}
