/*
 * Sends a profile edit, including gender and birthday, as a multipart form to the user edit
 * endpoint, then stores the profile the server returns. makeRequest posts the form from a worker
 * thread and parses the reply fields into a People object, with empty strings or zero for missing
 * keys. It then starts ProfileRequest3's follow-up request with the returned id and after that
 * saves the profile through Me. Failures are printed and shown as a toast, and onPostExecute
 * clears two flags on Me either way. The gender saved locally is the one the reply carries, not
 * the caller's isMale.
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

public class EditRequest3 {

    private Activity context;
    private String education;
    /**
     * Sent as its decimal text under the birthday form key.
     */
    private Long mBirthday;
    private String work;
    private String hobbies;
    private String name;
    private String about;
    private String _id;
    private Boolean isMale;

    private File Photo;
    private File Photo1;
    private File Photo2;
    private File Photo3;
    private File Photo4;

    /**
     * isMale is unboxed and mBirthday has toString called on it in makeRequest, so a null in
     * either throws before anything is sent; each String argument goes to addFormDataPart and must
     * not be null either.
     */
    public EditRequest3(Activity context, String education, Long mBirthday, String work, String hobbies, String name, String about, String _id, File Photo, File Photo1, File Photo2, File Photo3, File Photo4, Boolean isMale) {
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
        this.isMale = isMale;

        this.mBirthday = mBirthday;
    }

    public void makeRequest() {
        // Network work runs in doInBackground on a worker thread; onPostExecute comes back on the
        // UI thread.
        new AsyncTask<String, Void, Void>() {
            @Override
            protected Void doInBackground(String... params) {

                // One wildcard image type is used for all photo parts; the sent names end in .jpg
                // whatever the file holds.
                MediaType MEDIA_TYPE_PNG = MediaType.parse("image/*");

                // A new client is built for each run, not shared.
                OkHttpClient client = new OkHttpClient();

                // gender maps true to male and false to female; birthday is sent as the Long's
                // decimal text, so 1234 becomes "1234".
                MultipartBody.Builder builder = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("_id", _id)
                        .addFormDataPart("name", name)
                        .addFormDataPart("work", work)
                        .addFormDataPart("hobbies", hobbies)
                        .addFormDataPart("about", about)
                        .addFormDataPart("gender", isMale ? "male" : "female")
                        .addFormDataPart("education", education)
                        .addFormDataPart("birthday", mBirthday.toString());


                // Each slot is checked on its own: with only Photo1 and Photo4 set, the form
                // carries picture1 and picture4 and no other picture part.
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

                // The token is read from Me when the request is built.
                final Request request = new Request.Builder()
                        .addHeader("Authorization", new Me(context).loadToken())
                        .url(Me.BASE_URL + "api/user/edit")
                        .post(requestBody)
                        .build();
                try {

                    // execute blocks the worker thread until the reply arrives; network errors
                    // throw into the catch.
                    Response response = client.newCall(request).execute();

                    // The body must parse as a JSON object; an empty body or non-JSON text throws
                    // into the catch, so nothing is saved.
                    JSONObject mResult = new JSONObject(response.body().string());

                    // _id is required; getString throws when it is missing, which skips the
                    // follow-up request and the save.
                    String id = mResult.getString("_id");


                    String about = "";
                    if(mResult.has("about")) about = mResult.getString("about");

                    String name = "";
                    if(mResult.has("first_name")) name = mResult.getString("first_name");

                    // Optional keys default to an empty string when absent; Android's getString
                    // turns a number or boolean into its text, so a numeric birthday in the reply
                    // is kept as a string.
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

                    // paytimeAndroid defaults to 0; getInt accepts a number or numeric text and
                    // throws for anything else, which abandons the save.
                    int paytimeAndroid = 0;
                    if(mResult.has("paytimeAndroid")) paytimeAndroid = mResult.getInt("paytimeAndroid");

                    String education = "";
                    if(mResult.has("education")) education = mResult.getString("education");

                    String work = "";
                    if(mResult.has("work")) work = mResult.getString("work");

                    String hobbies = "";
                    if(mResult.has("hobbies")) hobbies = mResult.getString("hobbies");

                    String genderString = "";
                    if(mResult.has("gender")) genderString = mResult.getString("gender");
                    // Only the exact text male gives true; female, any other value or a missing
                    // key gives false. This local, not the isMale field, goes into the saved
                    // profile.
                    Boolean gender = genderString.equals("male");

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
                    // compile; the values come from the reply, not from what was sent.
                    People me = new People(id, about, name, picture, picture1, picture2, picture3, picture4, email,birthday, education, work, hobbies, location, androidID, iosID, lat, search, startDate, endDate, startDateSearch, endDateSearch, block, online, gender, payableAndroid, paytimeAndroid, context);

                    // The follow-up request is started from this worker thread before the save; if
                    // this call throws, the save below is skipped through the catch.
                    new ProfileRequest3(context, id).makeAfterEditRequest();

                    // Reached only when the follow-up call returned without throwing.
                    new Me(me, context).saveMe();

                } catch (Exception e) {

                    // The error is logged and shown, so the user knows the edit was not saved.
                    e.printStackTrace();
                    makeToast(context.getString(R.string.error));

                }

                // Returns null whether or not the edit succeeded, so onPostExecute cannot tell the
                // two apart.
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
