/*
 * Uploads the user's edited profile, with up to five photos, and stores the profile the server
 * returns. makeRequest starts an AsyncTask whose background step builds a multipart form and posts
 * it to api/user/edit through a blocking OkHttp call. It then rebuilds a People value from the
 * JSON reply, sets its language, starts a follow-up ProfileRequest and saves the profile through
 * Me. After the background step returns, the main thread clears two flags on Me. Failures in the
 * call or in parsing are only printed, and no toast is shown.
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

public class EditRequest {


    private Activity context;
    private String education;
    private String language;
    private String work;
    private String hobbies;
    private String name;
    private String about;
    private String _id;
    private File Photo;
    private File Photo1;
    private File Photo2;
    private File Photo3;
    private File Photo4;
    private Boolean isMale;
    private String packageName;


    /**
     * isMale must not be null, because the form builder unboxes it in a ternary; the other text
     * values are put into form parts as given.
     */
    public EditRequest(Activity context, String language, String education, String work, String hobbies, String name, String about, String _id, File photo, File photo1, File photo2, File photo3, File photo4, Boolean isMale, String packageName) {
        this.context = context;
        this.education = education;
        this.language = language;
        this.work = work;
        this.hobbies = hobbies;
        this.name = name;
        this.about = about;
        this._id = _id;
        Photo = photo;
        Photo1 = photo1;
        Photo2 = photo2;
        Photo3 = photo3;
        Photo4 = photo4;
        this.isMale = isMale;
        this.packageName = packageName;
    }

    public void makeRequest(){
        // The network work runs in doInBackground because OkHttp's execute blocks, and Android
        // throws NetworkOnMainThreadException for network access on the main thread.
        new AsyncTask<String, Void, Void>() {
            @Override
            protected Void doInBackground(String... params) {
                MediaType MEDIA_TYPE_PNG = MediaType.parse("image/*");
                OkHttpClient client = new OkHttpClient();
                // The body is built before the try below, so an exception raised here is not
                // caught by it.
                MultipartBody.Builder builder1 = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("_id", _id)
                        .addFormDataPart("name", name)
                        .addFormDataPart("work", work)
                        .addFormDataPart("hobbies", hobbies)
                        .addFormDataPart("about", about)
                        .addFormDataPart("gender", isMale?"male":"female")
                        .addFormDataPart("education", education)
                        .addFormDataPart("locale", language)
                        .addFormDataPart("package_name", "com.bravevik.free.travel.chat.singles");


                        // Each photo slot is added only when its File is set, and a null slot
                        // sends no part. Part names and file names run from picture through
                        // picture4.
                        if(Photo!=null){
                            builder1 = builder1.addFormDataPart("picture", "picture.jpg",
                                RequestBody.create(MEDIA_TYPE_PNG, Photo));
                    }
                        if(Photo1!=null){
                            builder1 = builder1.addFormDataPart("picture1", "picture1.jpg",
                                RequestBody.create(MEDIA_TYPE_PNG, Photo1));
                    }

                        if(Photo2!=null){
                            builder1 = builder1.addFormDataPart("picture2", "picture2.jpg",
                                RequestBody.create(MEDIA_TYPE_PNG, Photo2));
                    }

                        if(Photo3!=null){
                            builder1 = builder1.addFormDataPart("picture3", "picture3.jpg",
                                RequestBody.create(MEDIA_TYPE_PNG, Photo3));
                    }

                        if(Photo4!=null){
                            builder1 = builder1.addFormDataPart("picture4", "picture4.jpg",
                                RequestBody.create(MEDIA_TYPE_PNG, Photo4));
                    }

                MultipartBody requestBody =builder1.build();

                // The token is read on the background thread when the request is built, just
                // before sending.
                Request req = new Request.Builder()
                        .addHeader("Authorization", new Me(context).loadToken())
                        .url(Me.BASE_URL + "api/user/edit")
                        .post(requestBody)
                        .build();
                try {
                    Response response = client.newCall(req).execute();

                    // string() reads the whole body; a body that is not a JSON object makes the
                    // constructor throw, and the catch only prints the trace.
                    JSONObject u = new JSONObject(response.body().string());

                    // From here, about, name, Photo through Photo4, education, work and hobbies
                    // are locals that shadow the fields, so they hold the server's values, not the
                    // ones that were sent.
                    String id = u.getString("_id");
                    String about = u.has("about") ? u.getString("about") : "";
                    String name = u.has("first_name") ? u.getString("first_name") : "";
                    String Photo = u.has("picture") ? u.getString("picture") : "";
                    String Photo1 = u.has("picture1") ? u.getString("picture1") : "";
                    String Photo2 = u.has("picture2") ? u.getString("picture2") : "";
                    String Photo3 = u.has("picture3") ? u.getString("picture3") : "";
                    String Photo4 = u.has("picture4") ? u.getString("picture4") : "";
                    String email = u.has("email") ? u.getString("email") : "";
                    String bday = u.has("birthday") ? u.getString("birthday") : "";
                    String startD = u.has("startDate") ? u.getString("startDate") : "";
                    String endD = u.has("endDate") ? u.getString("endDate") : "";
                    String startDS = u.has("startDateSearch") ? u.getString("startDateSearch") : "";
                    String endDS = u.has("endDateSearch") ? u.getString("endDateSearch") : "";
                    String loc = u.has("location") ? u.getString("location") : "";
                    String search = u.has("search") ? u.getString("search") : "";
                    String android = u.has("androidID") ? u.getString("androidID") : "";
                    String ios = u.has("iosID") ? u.getString("iosID") : "";
                    String geo = u.has("lat") ? u.getString("lat") : "";
                    String payableAndroid = u.has("payableAndroid") ? u.getString("payableAndroid") : "";
                    int paytimeAndroid = u.has("paytimeAndroid") ? u.getInt("paytimeAndroid") : 0;
                    String education = u.has("education") ? u.getString("education") : "";
                    String work = u.has("work") ? u.getString("work") : "";
                    String hobbies = u.has("hobbies") ? u.getString("hobbies") : "";
                    // Language is not a People constructor argument, so it is read here and
                    // applied with setLanguage after construction.
                    String lan = u.has("language") ? u.getString("language") : "";
                    String tmpGen = u.has("gender") ? u.getString("gender") : "";
                    // True only for exactly "male"; any other value or a missing key gives false.
                    Boolean gender = tmpGen.equals("male");
                    String online = u.has("online") ? u.getString("online") : "";

                    List<String> blockTmp = new ArrayList<>();
                    if (u.has("block")) {
                        JSONArray data_array = u.getJSONArray("block");
                        for (int i = 0; i < data_array.length(); i++) {

                            blockTmp.add(data_array.getString(i));
                        }
                    }

                    // The argument order must match the People constructor, which takes education,
                    // work and hobbies before location.
                    People person = new People(id, about, name, Photo, Photo1, Photo2, Photo3, Photo4, email, bday, education, work, hobbies, loc, android, ios, geo, search, startD, endD, startDS, endDS, blockTmp, online, gender, payableAndroid, paytimeAndroid, context);
                    person.setLanguage(lan);
                    // The follow-up profile request is started before this profile is saved
                    // through Me below.
                    new ProfileRequest(context, id).makeAfterEditRequest();


                    Me me = new Me(person, context);
                    me.saveMe();
                }catch (Exception e){
                    e.printStackTrace();

                }
                // AsyncTask<String, Void, Void> needs a Void result, and null is the only Void
                // value.
                return null;
            }

            @Override
                protected void onPostExecute(Void result) {

                // Each line makes a new Me on the activity, and both flags are set to false
                // whenever the background step returns normally.
                new Me(context).setCalledC(false);
                new Me(context).setCalledP(false);

            }

                }.execute();
    }

    /**
     * Posts the toast to the UI thread through the activity.
     */
    private void makeToast(final String mess){
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context,mess,Toast.LENGTH_LONG).show();
            }
        });
    }
}
