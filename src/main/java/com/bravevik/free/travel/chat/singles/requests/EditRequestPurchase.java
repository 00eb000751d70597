/*
 * Uploads an edit as a multipart POST to api/user/edit on an AsyncTask worker thread, then turns
 * the JSON reply into a People object. The body carries the id and three payment values, plus one
 * part for each of the five photo fields that is non-null. After a successful parse, a
 * ProfileRequest3 is started for the returned id and the People is handed to saveMe on a new Me.
 * Then onPostExecute calls setCalledC(false) and setCalledP(false) on the UI thread, whether the
 * request succeeded or not.
 */
package com.bravevik.free.travel.chat.singles.requests;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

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

public class EditRequestPurchase {
    private Activity context;
    private String _id;
    /**
     * Optional images: each non-null one becomes its own form part, named picture, picture1 and so
     * on up to picture4.
     */
    private File Photo;
    private File Photo1;
    private File Photo2;
    private File Photo3;
    private File Photo4;
    private String payableAndroid;
    /**
     * Sent in the form as its decimal text; for example, 30 becomes the value "30".
     */
    private int paytimeAndroid;
    private String paidAndroid1Day;

    /**
     * Passed as it is into the People built from the reply, because this class reads no gender
     * field from the response.
     */
    private Boolean isMale;
    private String language;
    private String packageName;
    private String education;

    private String work;
    private String hobbies;
    private String name;
    private String about;

    /**
     * Only stores values. No network work happens until makeRequest is called.
     */
    public EditRequestPurchase(Activity context, String _id, String payableAndroid, int paytimeAndroid, String paidAndroid1Day) {
        this.context = context;
        this.education = education;
        this.language = language;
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
        this.packageName = packageName;
        this.payableAndroid = payableAndroid;
        this.paytimeAndroid = paytimeAndroid;
        this.paidAndroid1Day = paidAndroid1Day;

    }

    /**
     * Returns at once. The upload, parsing and saving all run on the AsyncTask worker, and results
     * show up only through side effects, with no return value or callback.
     */
    public void makeRequest() {
        new AsyncTask<String, Void, Void>() {
            @Override
            protected Void doInBackground(String... params) {
                // A wildcard image type is used for every photo part, whatever the file's real
                // format, even though the part file names end in .jpg.
                MediaType MEDIA_TYPE_PNG = MediaType.parse("image/*");
                OkHttpClient client = new OkHttpClient();
                // Text parts go in this order: _id, payableAndroid, paytimeAndroid,
                // paidAndroid1Day.
                MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("_id", _id)
                        .addFormDataPart("payableAndroid", payableAndroid)
                        .addFormDataPart("paytimeAndroid", String.valueOf(paytimeAndroid))
                        .addFormDataPart("paidAndroid1Day", paidAndroid1Day);


                // A null file adds no part, so the server sees only the pictures that were set.
                if (Photo != null) {
                    builder.addFormDataPart("picture", "picture.jpg",
                            RequestBody.create(MEDIA_TYPE_PNG, Photo));
                }
                if (Photo1 != null) {
                    builder.addFormDataPart("picture1", "picture1.jpg",
                            RequestBody.create(MEDIA_TYPE_PNG, Photo1));
                }
                if (Photo2 != null) {
                    builder.addFormDataPart("picture2", "picture2.jpg",
                            RequestBody.create(MEDIA_TYPE_PNG, Photo2));
                }
                if (Photo3 != null) {
                    builder.addFormDataPart("picture3", "picture3.jpg",
                            RequestBody.create(MEDIA_TYPE_PNG, Photo3));
                }
                if (Photo4 != null) {
                    builder.addFormDataPart("picture4", "picture4.jpg",
                            RequestBody.create(MEDIA_TYPE_PNG, Photo4));
                }
                RequestBody requestBody = builder.build();
                // The Authorization header carries the value from loadToken as it is, with no
                // scheme prefix. The URL is BASE_URL followed by api/user/edit.
                Request request = new Request.Builder()
                        .addHeader("Authorization", new Me(context).loadToken())
                        .url(Me.BASE_URL + "api/user/edit")
                        .post(requestBody)
                        .build();
                try {
                    // execute blocks this worker thread until the server answers. Any network, IO
                    // or JSON error jumps to the catch and skips every later step, including the
                    // save.
                    Response response = client.newCall(request).execute();
                    JSONObject json = new JSONObject(response.body().string());
                    // _id is required: getString throws if it is absent, and nothing is saved.
                    // Each string field below falls back to an empty string when its key is
                    // missing.
                    String _id = json.getString("_id");

                    String about = json.has("about")? json.getString("about") : "";
                    String first_name = json.has("first_name")? json.getString("first_name") : "";
                    String picture = json.has("picture")? json.getString("picture") : "";
                    String picture1 = json.has("picture1")? json.getString("picture1") : "";
                    String picture2 = json.has("picture2")? json.getString("picture2") : "";
                    String picture3 = json.has("picture3")? json.getString("picture3") : "";
                    String picture4 = json.has("picture4")? json.getString("picture4") : "";
                    String email = json.has("email")? json.getString("email") : "";
                    String birthday = json.has("birthday")? json.getString("birthday") : "";
                    String startDate = json.has("startDate")? json.getString("startDate") : "";
                    String endDate = json.has("endDate")? json.getString("endDate") : "";
                    String startDateSearch = json.has("startDateSearch")? json.getString("startDateSearch") : "";
                    String endDateSearch = json.has("endDateSearch")? json.getString("endDateSearch") : "";
                    String location = json.has("location")? json.getString("location") : "";
                    String search = json.has("search")? json.getString("search") : "";
                    String androidID = json.has("androidID")? json.getString("androidID") : "";
                    String iosID = json.has("iosID")? json.getString("iosID") : "";
                    String lat = json.has("lat")? json.getString("lat") : "";
                    String education = json.has("education")? json.getString("education") : "";
                    String work = json.has("work")? json.getString("work") : "";
                    String hobbies = json.has("hobbies")? json.getString("hobbies") : "";
                    String language = json.has("language")? json.getString("language") : "";

                    String payableAndroid = json.has("payableAndroid")? json.getString("payableAndroid") : "";
                    // Falls back to 0 when the key is absent. getInt also accepts numeric text
                    // such as "7", but throws on text that is not a number.
                    int paytimeAndroid = json.has("paytimeAndroid")? json.getInt("paytimeAndroid") : 0;
                    String online = json.has("online")? json.getString("online") : "";

                    // A missing block key leaves this list empty. Otherwise each array entry is
                    // read as a string, in array order.
                    List<String> block = new ArrayList<>();
                    if (json.has("block")){
                        JSONArray jsonArray = json.getJSONArray("block");
                        for (int i = 0; i < jsonArray.length(); i++){
                            block.add(jsonArray.getString(i));
                        }
                    }

                    // language is not a constructor argument, so it is set on the object right
                    // after construction.
                    People people = new People(_id, about, first_name, picture, picture1, picture2, picture3, picture4,
                            email, birthday, education, work, hobbies, location, androidID, iosID, lat, search, startDate,
                            endDate, startDateSearch, endDateSearch, block, online, isMale, payableAndroid, paytimeAndroid,
                            context);
                    people.setLanguage(language);

                    // Started before saveMe runs, using the id from the reply rather than the one
                    // that was sent.
                    new ProfileRequest3(context, _id).makeRequest();

                    new Me(people, context).saveMe();

                } catch (Exception e) {

                    // Failures are only printed: no toast, no retry. onPostExecute still runs
                    // afterwards.
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Runs on the UI thread after doInBackground returns, on success or failure. Each
                // flag call uses a fresh Me built from the context.
                new Me(context).setCalledC(false);
                new Me(context).setCalledP((false));

            }
        }.execute();
    }

    /**
     * Posts the toast through runOnUiThread, so it can be called from a worker thread.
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
