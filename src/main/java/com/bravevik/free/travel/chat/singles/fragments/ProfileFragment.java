/*
 * Shows the signed-in user's own profile page: a round photo or a gender placeholder, the name
 * with the age, about, work and education text, a three-slide image slider and a share button. The
 * profile comes from Me.loadMe. It is read in onCreateView, in setUserVisibleHint once the views
 * exist, and in onActivityResult after ProfileActivity2 returns under request code 10001.
 * onActivityResult and the photo and pen clicks set up in onCreateView pass the loaded profile to
 * followGenderTopic, so the Firebase news topic tracks the stored gender. For users without a
 * photo, a one-time dialog shown half a second later and remembered in shared preferences asks
 * them to add one.
 */
package com.bravevik.free.travel.chat.singles.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ShareCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.Fragment;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.google.firebase.messaging.FirebaseMessaging;
import com.squareup.picasso.Picasso;
import com.bravevik.free.travel.chat.singles.R;
import com.bravevik.free.travel.chat.singles.activities.ProfileActivity2;
import com.bravevik.free.travel.chat.singles.models.People;
import com.bravevik.free.travel.chat.singles.utils.CircleTransform;
import com.bravevik.free.travel.chat.singles.utils.Me;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;

import org.joda.time.LocalDate;
import org.joda.time.Years;

public class ProfileFragment extends Fragment {

    /**
     * Image slider filled with three slides in onCreateView; setUserVisibleHint does not touch it.
     */
    public SliderLayout mDemoSlider;
    /**
     * Latest profile loaded from Me; each reload replaces it, and the click handlers,
     * onActivityResult and setUserVisibleHint all overwrite it.
     */
    private People people;
    /**
     * Layout inflated by onCreateView; setUserVisibleHint finds its views again through this
     * reference.
     */
    private View rootView;
    /**
     * Set true at the end of onCreateView, so setUserVisibleHint only rebinds views after rootView
     * has been assigned.
     */
    private Boolean isCalled = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        // If a view from an earlier pass is still attached to a parent, it is removed before a new
        // layout is inflated for this pass.
        if (getView() != null) {
            ViewGroup parent = (ViewGroup) getView().getParent();
            if (parent != null) {
                parent.removeView(getView());
            }
        }
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_profile, container, false);

        mDemoSlider = rootView.findViewById(R.id.slider);

        // A Handler created without arguments posts to the looper of the thread running
        // onCreateView, so the delayed dialog code runs on that same thread.
        final Handler h = new Handler();

        // Инициализация данных пользователя (собственный объект "People")

        people = new Me(getContext()).loadMe();
        final ImageView picture = rootView.findViewById(R.id.iv_photo);

        final ImageView pen = rootView.findViewById(R.id.pen);

        picture.setClickable(true);
        pen.setClickable(true);

        picture.setOnClickListener(new View.OnClickListener() {
            // Функция определения пола пользователя после редактирования и сохранения
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ProfileActivity2.class);
                // startActivityForResult returns at once, so the loadMe below reads the profile as
                // it was stored before the editor opened. The request code 10001 is the one
                // onActivityResult checks; it sets the topics again from the edited profile.
                startActivityForResult(intent, 10001);
                Me me = new Me(getContext());
                people = me.loadMe();
                followGenderTopic(people);
            }
        });

        // Same flow as the photo click, plus two fixed topic calls before the reload.
        pen.setOnClickListener(new View.OnClickListener() {
            // Функция определения пола пользователя после редактирования и сохранения
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ProfileActivity2.class);
                startActivityForResult(intent, 10001);
                // When the stored gender is not true, followGenderTopic below subscribes to
                // news_female and drops news_male again.
                FirebaseMessaging.getInstance().subscribeToTopic("news_male");
                FirebaseMessaging.getInstance().unsubscribeFromTopic("news_female");
                Me me = new Me(getContext());
                people = me.loadMe();
                followGenderTopic(people);
            }
        });

        // getPicture must not return null, since equals is called on it directly.
        String url = people.getPicture(), url2 = people.getPicture1(), url3 = people.getPicture2(),
                url4 = people.getPicture3(), url5 = people.getPicture4();
        Boolean gender = people.getGender();

        if (!url.equals("")) {
            Picasso.with(getActivity()).load(url).transform(new CircleTransform()).into(picture);
        } else if (gender != null) {
            // Unboxing is safe here because the null case was excluded on the line above.
            if (gender == true) {
                Bitmap src = BitmapFactory.decodeResource(getResources(), R.drawable.placeholder_male);
                RoundedBitmapDrawable dr = RoundedBitmapDrawableFactory.create(getResources(), src);
                dr.setCircular(true);
                picture.setImageDrawable(dr);
            } else {
                Bitmap src = BitmapFactory.decodeResource(getResources(), R.drawable.placeholder_female);
                RoundedBitmapDrawable dr = RoundedBitmapDrawableFactory.create(getResources(), src);
                dr.setCircular(true);
                picture.setImageDrawable(dr);
            }
        }


        // Однократный запуск диалогового окна о заполнении анкеты
        if (url.equals("")) {
            // Runs 500 ms later. By then the fragment may have been detached, which is why run()
            // first checks isAdded before calling getActivity.
            h.postDelayed(new Runnable() {
                public void run() {
                    if (!isAdded()) return;
                    // A missing key reads as true, so the dialog shows on the first qualifying
                    // visit and at most once, until the preference is cleared.
                    Boolean isFirstRun = getActivity().getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE)
                            .getBoolean("firstrun2", true);
                    if (isFirstRun) {
                        // Функционал диалогового окна для Android 5+
                        AlertDialog.Builder builder;
                        // The custom dialog theme is used only from API 21 on. Older devices get
                        // the default AlertDialog theme.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogTheme_intro);
                        } else {
                            builder = new AlertDialog.Builder(getActivity());
                        }
                        builder.setTitle(getResources().getString(R.string.no_photo_header))
                                .setMessage(getResources().getString(R.string.no_photo_text))
                                .setCancelable(false)
                                .setPositiveButton(R.string.load_photo,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                Intent intent = new Intent(getActivity(), ProfileActivity2.class);
                                                // This uses plain startActivity, not the 10001
                                                // request, so closing the editor from this path does
                                                // not reach onActivityResult.
                                                startActivity(intent);
                                            }
                                        })
                                .setNeutralButton(R.string.no_try, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.setIcon(R.mipmap.my_icon_11);
                        alert.show();
                        // Dialog child views can be looked up only after show() has built the
                        // content, which is why the styling comes after the show call.
                        TextView title = alert.findViewById(android.R.id.title);
                        if (title != null) {

                            title.setTextSize(17);
                        }
                        TextView tv = alert.findViewById(android.R.id.message);
                        if (tv != null) {
                            tv.setTextSize(18);
                            tv.setTextColor(Color.parseColor("#424242"));
                        }
                        // кнопка 1

                        Button btn3 = alert.findViewById(android.R.id.button3);
                        // android.R.id.button3 is the neutral no_try button. android.R.id.button1
                        // below is the positive load_photo button.
                        btn3.setTextColor(getResources().getColor(R.color.grey_600));
                        btn3.setTextSize(17);
                        btn3.setPadding(20, 10, 10, 10);
                        Button btn2 = alert.findViewById(android.R.id.button1);
                        btn2.setBackgroundResource(R.drawable.round_image5);
                        btn2.setTextColor(Color.WHITE);
                        btn2.setTextSize(17);
                        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        // The flag is cleared right after showing, so dismissing with no_try also
                        // counts as the one allowed showing. apply() writes asynchronously.
                        getActivity().getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).edit().putBoolean
                                ("firstrun2", false).apply();
                    }
                }
            }, 500);
        }


        // Every put uses the same key "", so the map holds a single entry. Each of the three loops
        // adds exactly one slide with an empty description, giving in_img5, in_img6 and in_img7 in
        // that order.
        HashMap<String, String> file_maps = new HashMap<String, String>();
        file_maps.put("", getString(R.string.in_img5));
        for (String name : file_maps.keySet()) {
            DefaultSliderView sliderView = new DefaultSliderView(getActivity());
            sliderView
                    .description(name)
                    .image(file_maps.get(name))
                    .setScaleType(BaseSliderView.ScaleType.FitCenterCrop);

            // The custom indicator is set again on each pass and once more after the preset
            // indicator below, so the custom indicator is set last.
            mDemoSlider.setCustomIndicator(rootView.findViewById(R.id.custom_indicator));
            mDemoSlider.addSlider(sliderView);
        }

        file_maps.put("", getString(R.string.in_img6));

        for (String name : file_maps.keySet()) {
            DefaultSliderView sliderView = new DefaultSliderView(getActivity());
            sliderView
                    .description(name)
                    .image(file_maps.get(name))
                    .setScaleType(BaseSliderView.ScaleType.FitCenterCrop);

            mDemoSlider.setCustomIndicator(rootView.findViewById(R.id.custom_indicator));
            mDemoSlider.addSlider(sliderView);
        }

        file_maps.put("", getString(R.string.in_img7));

        for (String name : file_maps.keySet()) {
            DefaultSliderView sliderView = new DefaultSliderView(getActivity());
            sliderView
                    .description(name)
                    .image(file_maps.get(name))
                    .setScaleType(BaseSliderView.ScaleType.FitCenterCrop);

            mDemoSlider.setCustomIndicator(rootView.findViewById(R.id.custom_indicator));
            mDemoSlider.addSlider(sliderView);
        }

        mDemoSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        mDemoSlider.setCustomIndicator(rootView.findViewById(R.id.custom_indicator));
        // The slider's auto-cycle interval, in milliseconds.
        mDemoSlider.setDuration(3000);


        // Кнопка рекомендой
        Button bottomBtn = rootView.findViewById(R.id.about_app_btn);
        String textBtn = getActivity().getResources().getString(R.string.recommand);
        // Only the likes word is wrapped in a font tag, so Html.fromHtml colours that word and
        // leaves the recommend text in the button's normal colour.
        String likes = "<font color='#fd3e69'>" + getActivity().getResources().getString(R.string.likes) + "</font>";
        bottomBtn.setText(Html.fromHtml(likes + " " + textBtn));
        bottomBtn.setOnClickListener(new View.OnClickListener() {
            // Поделиться ссылкой приложения через интент
            @Override
            public void onClick(View view) {
                // ShareCompat builds an ACTION_SEND intent carrying the app's store links as its
                // text.
                ShareCompat.IntentBuilder shareIntent = ShareCompat.IntentBuilder.from(getActivity())
                        .setType("text/html")
                        .setText("Youwibe is available on Google Play and App Store " +
                                "              https://play.google.com/store/apps/details?id=com.bravevik.free.travel.chat.singles " +
                                "              https://itunes.apple.com/us/app/youwibe/id1435340775?ls=1&mt=8");
                Intent intent = shareIntent.getIntent();
                // Starting the intent only when some app resolves it avoids an
                // ActivityNotFoundException on devices with no share target.
                if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivity(intent);
                }
            }
        });

        // Строковые поля

        TextView name = rootView.findViewById(R.id.name);

        TextView about = rootView.findViewById(R.id.about);

        TextView work = rootView.findViewById(R.id.work);

        TextView education = rootView.findViewById(R.id.education);




        about.setText(people.getAbout());
        work.setText(people.getWork());
        education.setText(people.getEducation());

        // The stored birthday must be a decimal count of seconds since the epoch. An empty or
        // non-numeric value makes parseLong throw.
        Long itemTime = Long.parseLong(people.getUser_birthday());
        // Date takes milliseconds. For example, 946684800 seconds becomes 946684800000 ms, which
        // formats as year 2000, month 01, day 01 in UTC.
        Date date = new Date(itemTime * 1000);
        // These SimpleDateFormat instances use the device's default time zone, so near midnight
        // the day can differ from the UTC calendar date.
        String uTime = new SimpleDateFormat("yyyy").format(date);
        String mTime = new SimpleDateFormat("MM").format(date);
        String dTime = new SimpleDateFormat("dd").format(date);

        LocalDate birthDate = new LocalDate(Integer.parseInt(uTime), Integer.parseInt(mTime),
                Integer.parseInt(dTime));
        LocalDate now = new LocalDate();

        // yearsBetween counts only whole years, so a birth date one day short of its 24th
        // anniversary gives 23.
        Years years = Years.yearsBetween(birthDate, now);

        // Shown as the first name followed by a comma and the age, for example "Anna, 23".
        name.setText(people.getFirst_name() + ", " + years.getYears());
        isCalled = true;
        return rootView;
    }

    /**
     * Exactly one of the two gender topics stays subscribed: true maps to news_male, false or no
     * gender to news_female. Both profile pages call this after loading the stored profile.
     */
    static void followGenderTopic(People people) {
        if (Boolean.TRUE.equals(people.getGender())) {
            FirebaseMessaging.getInstance().subscribeToTopic("news_male");
            FirebaseMessaging.getInstance().unsubscribeFromTopic("news_female");
        } else {
            FirebaseMessaging.getInstance().subscribeToTopic("news_female");
            FirebaseMessaging.getInstance().unsubscribeFromTopic("news_male");
        }
    }

    @Override
    public void onActivityResult(int requestCode,
                                 int resultCode, Intent data) {

        // In onActivityResult, the 10001 request reloads the profile and resets the topic whether
        // or not the edit was confirmed.
        super.onActivityResult(requestCode, resultCode, data);

        // Only a confirmed edit triggers the replace.
        if (requestCode == 10001) {
            // The editor is closed now, so the topics follow the gender as it was saved there.
            people = new Me(getContext()).loadMe();
            followGenderTopic(people);
            if (resultCode == Activity.RESULT_OK) {
                // Replacing the fragment's own container with this same fragment happens only when
                // the editor returns RESULT_OK.
                getFragmentManager().beginTransaction().replace(getId(), this).commit();
            }
        }

        // Runs for every result, including cancelled and other request codes. Detaching and
        // reattaching destroys and rebuilds the view through onCreateView, which reloads the
        // profile and rebuilds the slider.
        getFragmentManager().beginTransaction().detach(this).attach(this).commit();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Without isCalled, rootView would still be null when the fragment becomes visible before
        // its first onCreateView.
        if (isVisibleToUser && isCalled) {
            people = new Me(getActivity())
                    .loadMe();

            final ImageView picture = rootView.findViewById(R.id.iv_photo);

            final ImageView pen = rootView.findViewById(R.id.pen);

            picture.setClickable(true);
            pen.setClickable(true);

            // These listeners replace the ones set in onCreateView. They only open the editor;
            // topic updates then come from onActivityResult.
            picture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ProfileActivity2.class);
                    startActivityForResult(intent, 10001);
                }
            });

            pen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ProfileActivity2.class);
                    startActivityForResult(intent, 10001);
                }
            });

            // As in onCreateView, getPicture must be non-null for the equals check.
            String url = people.getPicture(), url2 = people.getPicture1(), url3 = people.getPicture2(), url4 = people.getPicture3(), url5 = people.getPicture4();
            Boolean gender = people.getGender();
            // Unlike onCreateView, a null gender falls through to the female placeholder here,
            // because Boolean.TRUE.equals treats null as not true.
            if (!url.equals(""))
                Picasso.with(getActivity()).load(url).transform(new CircleTransform()).into(picture);
            else if (Boolean.TRUE.equals(gender)) {
                Bitmap src = BitmapFactory.decodeResource(getResources(), R.drawable.placeholder_male);
                RoundedBitmapDrawable dr = RoundedBitmapDrawableFactory.create(getResources(), src);
                dr.setCircular(true);
                picture.setImageDrawable(dr);
            } else {
                Bitmap src = BitmapFactory.decodeResource(getResources(), R.drawable.placeholder_female);
                RoundedBitmapDrawable dr = RoundedBitmapDrawableFactory.create(getResources(), src);
                dr.setCircular(true);
                picture.setImageDrawable(dr);
            }


            // Строковые поля

            TextView name = rootView.findViewById(R.id.name);

            TextView about = rootView.findViewById(R.id.about);

            TextView work = rootView.findViewById(R.id.work);

            TextView education = rootView.findViewById(R.id.education);

            about.setText(people.getAbout());
            work.setText(people.getWork());
            education.setText(people.getEducation());

            // Same seconds-to-age computation as in onCreateView, so the age refreshes each time
            // the page becomes visible.
            Long itemTime = Long.parseLong(people.getUser_birthday());
            Date date = new Date(itemTime * 1000);
            String uTime = new SimpleDateFormat("yyyy").format(date);
            String mTime = new SimpleDateFormat("MM").format(date);
            String dTime = new SimpleDateFormat("dd").format(date);

            LocalDate birthDate = new LocalDate(Integer.parseInt(uTime), Integer.parseInt(mTime), Integer.parseInt(dTime));
            LocalDate now = new LocalDate();

            Years years = Years.yearsBetween(birthDate, now);

            name.setText(people.getFirst_name() + ", " + years.getYears());
        }
    }
}
