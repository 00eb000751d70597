/*
 * Sends a profile edit as a multipart form to the user edit endpoint and, on a good reply, stores
 * the returned profile locally. makeRequest runs the upload and the JSON parsing on a worker
 * thread. It builds a People object from the reply fields, using an empty string or zero for any
 * missing key, saves it through Me and then starts ProfileRequest2's follow-up request with the
 * returned id. Failures are printed and shown as a toast, and onPostExecute clears two flags on Me
 * either way. The isMale field is filled from the reply's gender, not from the caller.
 */
package com.bravevik.free.travel.chat.singles.requests;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import com.bravevik.free.travel.chat.singles.R;
import com.bravevik.free.travel.chat.singles.models.People;
import com.bravevik.free.travel.chat.singles.utils.Me;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class EditRequest2 {

    private Activity context;
    private String education;
    private String work;
    private String hobbies;
    private String name;
    private String about;
    private String _id;
    /**
     * Has no constructor argument; doInBackground sets it from the reply before building People.
     */
    private Boolean isMale;

    private File Photo;
    private File Photo1;
    private File Photo2;
    private File Photo3;
    private File Photo4;

    /**
     * No language or gender is taken. All six String arguments go to addFormDataPart, which needs
     * non-null values.
     */
    public EditRequest2(Activity context, String education, String work, String hobbies, String name, String about, String _id, File Photo, File Photo1, File Photo2, File Photo3, File Photo4) {
        this.context = context;
        this.education = education;
        this.work = work;
        this.hobbies = hobbies;
        this.name = name;
        this.about = about;
        this._id = _id;

        this.Photo = Photo;
        this.Photo1 = Photo1;
        this.Photo2 = Photo2;
        this.Photo3 = Photo3;
        this.Photo4 = Photo4;
    }

    public void makeRequest() {
        // doInBackground does the blocking network work off the UI thread; onPostExecute runs on
        // the UI thread afterwards.
        new AsyncTask<String, Void, Void>() {
            @Override
            protected Void doInBackground(String... params) {

                // One wildcard image type is used for all photo parts, while the sent file names
                // end in .jpg whatever the file holds.
                MediaType MEDIA_TYPE_PNG = MediaType.parse("image/*");

                // A new client is created on every run rather than shared.
                OkHttpClient client = new OkHttpClient();

                // Six text parts are sent, with no locale, gender or birthday part.
                MultipartBody.Builder builder = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("_id", _id)
                        .addFormDataPart("name", name)
                        .addFormDataPart("work", work)
                        .addFormDataPart("hobbies", hobbies)
                        .addFormDataPart("about", about)
                        .addFormDataPart("education", education);


                // A null file leaves its part out, so with only Photo2 set the form carries
                // picture2 and no other picture part.
                if(Photo != null)
                    builder.addFormDataPart("picture", "picture.jpg", RequestBody.create(MEDIA_TYPE_PNG, Photo));

                if(Photo1 != null)
                    builder.addFormDataPart("picture1", "picture1.jpg", RequestBody.create(MEDIA_TYPE_PNG, Photo1));

                if(Photo2 != null)
                    builder.addFormDataPart("picture2", "picture2.jpg", RequestBody.create(MEDIA_TYPE_PNG, Photo2));

                if(Photo3 != null)
                    builder.addFormDataPart("picture3", "picture3.jpg", RequestBody.create(MEDIA_TYPE_PNG, Photo3));

                if(Photo4 != null)
                    builder.addFormDataPart("picture4", "picture4.jpg", RequestBody.create(MEDIA_TYPE_PNG, Photo4));

                RequestBody requestBody = builder.build();

                // The token is read from Me each time the request is built.
                final Request request = new Request.Builder()
                        .addHeader("Authorization", new Me(context).loadToken())
                        .url(Me.BASE_URL + "api/user/edit")
                        .post(requestBody)
                        .build();
                try {

                    // execute blocks the worker thread until the server answers; network errors
                    // throw into the catch.
                    Response response = client.newCall(request).execute();

                    // The body is read whole and parsed as a JSON object; anything else throws
                    // into the catch, so nothing is saved.
                    JSONObject mResult = new JSONObject(response.body().string());

                    // _id is required: getString throws if it is missing, so a reply without it
                    // skips both the save and the follow-up request.
                    String id = mResult.getString("_id");


                    String about = "";
                    if(mResult.has("about")) about = mResult.getString("about");

                    String name = "";
                    if(mResult.has("first_name")) name = mResult.getString("first_name");

                    // Optional keys default to an empty string when absent, so People gets
                    // non-null strings for them; Android's getString also turns a number or
                    // boolean into text, so a lat of 12.5 becomes "12.5".
                    String picture = "";
                    if(mResult.has("picture")) picture = mResult.getString("picture");

                    String picture1 = "";
                    if(mResult.has("picture1")) picture1 = mResult.getString("picture1");

                    String picture2 = "";
                    if(mResult.has("picture2")) picture2 = mResult.getString("picture2");

                    String picture3 = "";
                    if(mResult.has("picture3")) picture3 = mResult.getString("picture3");

                    String picture4 = "";
                    if(mResult.has("picture4")) picture4 = mResult.getString("picture4");

                    String email = "";
                    if(mResult.has("email")) email = mResult.getString("email");

                    String birthday = "";
                    if(mResult.has("birthday")) birthday = mResult.getString("birthday");

                    String startDate = "";
                    if(mResult.has("startDate")) startDate = mResult.getString("startDate");

                    String endDate = "";
                    if(mResult.has("endDate")) endDate = mResult.getString("endDate");

                    String startDateSearch = "";
                    if(mResult.has("startDateSearch")) startDateSearch = mResult.getString("startDateSearch");

                    String endDateSearch = "";
                    if(mResult.has("endDateSearch")) endDateSearch = mResult.getString("endDateSearch");

                    String location = "";
                    if(mResult.has("location")) location = mResult.getString("location");

                    String search = "";
                    if(mResult.has("search")) search = mResult.getString("search");

                    String androidID = "";
                    if(mResult.has("androidID")) androidID = mResult.getString("androidID");

                    String iosID = "";
                    if(mResult.has("iosID")) iosID = mResult.getString("iosID");

                    String lat = "";
                    if(mResult.has("lat")) lat = mResult.getString("lat");

                    String payableAndroid = "";
                    if(mResult.has("payableAndroid")) payableAndroid = mResult.getString("payableAndroid");

                    // paytimeAndroid defaults to 0; getInt accepts a number or numeric text, such
                    // as "30" giving 30, and throws for anything else, which abandons the save.
                    int paytimeAndroid = 0;
                    if(mResult.has("paytimeAndroid")) paytimeAndroid = mResult.getInt("paytimeAndroid");

                    String education = "";
                    if(mResult.has("education")) education = mResult.getString("education");

                    String work = "";
                    if(mResult.has("work")) work = mResult.getString("work");

                    String hobbies = "";
                    if(mResult.has("hobbies")) hobbies = mResult.getString("hobbies");

                    // The gender is not sent, so the saved profile takes it from the reply:
                    // only the exact string "male" gives true.
                    String genderString = "";
                    if(mResult.has("gender")) genderString = mResult.getString("gender");
                    isMale = genderString.equals("male");

                    String online = "";
                    if(mResult.has("online")) online = mResult.getString("online");

                    // An absent block gives an empty list; a block that is not a JSON array throws
                    // and ends the parse.
                    List<String> block = new ArrayList<>();
                    if(mResult.has("block")) {
                        JSONArray mArray = mResult.getJSONArray("block");
                        for(int i = 0; i < mArray.length(); i++) {
                            block.add(mArray.getString(i));
                        }
                    }

                    // Most parameters are Strings in a fixed order, so a swapped pair would still
                    // compile; the reply's values go in, not the values that were sent.
                    People me = new People(id, about, name, picture, picture1, picture2, picture3, picture4, email, birthday, education, work, hobbies, location, androidID, iosID, lat, search, startDate, endDate, startDateSearch, endDateSearch, block, online, isMale, payableAndroid, paytimeAndroid, context);

                    // The profile is saved before the follow-up request is started; if saving
                    // throws, the follow-up call is skipped through the catch.
                    new Me(me, context).saveMe();

                    // Uses the id from the reply, not the _id field that was sent.
                    new ProfileRequest2(context, id).makeAfterEditRequest();

                } catch (Exception e) {

                    // The error is logged and shown, so the user knows the edit was not saved.
                    e.printStackTrace();
                    makeToast(context.getString(R.string.error));

                }

                // Returns null whether or not the edit succeeded; onPostExecute gets no result to
                // check.
                return null;
            }

            // Runs on the UI thread once doInBackground returns, after success or a caught
            // failure.
            @Override
            protected void onPostExecute(Void result) {

                // Two separate Me instances on the same Activity clear the two flags.
                new Me(context).setCalledC(false);
                new Me(context).setCalledP(false);

            }
        }.execute();
    }

    /**
     * Posts the toast to the UI thread, since it is called from doInBackground's worker thread.
     */
    private void makeToast(final String message) {
        context.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        });
    }
}
