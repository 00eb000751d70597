package com.bravevik.free.travel.chat.singles.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;

import com.bravevik.free.travel.chat.singles.R;
import com.bravevik.free.travel.chat.singles.models.People;
import com.bravevik.free.travel.chat.singles.requests.EditRequest3;
import com.bravevik.free.travel.chat.singles.utils.Me;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * The basic details of the signed-in user: name, birthday and gender, saved through EditRequest3,
 * whose follow-up goes back to the profile editor.
 */
public class ProfileActivityDetail extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_detail);
        final People me = new Me(this).loadMe();
        final EditText name = findViewById(R.id.detail_name);
        final DatePicker birthday = findViewById(R.id.detail_birthday);
        final RadioButton male = findViewById(R.id.detail_male);
        name.setText(me.getFirst_name());
        // birthdays are Unix seconds, kept as UTC dates
        final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        try {
            calendar.setTimeInMillis(Long.parseLong(me.getUser_birthday()) * 1000);
        } catch (NumberFormatException e) {
            calendar.set(1990, Calendar.JANUARY, 1);
        }
        birthday.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        Boolean gender = me.getGender();
        male.setChecked(gender == null || gender);
        ((RadioButton) findViewById(R.id.detail_female)).setChecked(gender != null && !gender);

        findViewById(R.id.detail_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendar.clear();
                calendar.set(birthday.getYear(), birthday.getMonth(), birthday.getDayOfMonth());
                new EditRequest3(ProfileActivityDetail.this, me.getEducation(), calendar.getTimeInMillis() / 1000,
                        me.getWork(), me.getHobbies(), name.getText().toString(), me.getAbout(), me.get_id(),
                        null, null, null, null, null, male.isChecked()).makeRequest();
            }
        });
    }
}
