/*
 * Binds five profile-form views in ProfileActivity2 and clears them again on unbind. The
 * one-argument constructor searches the activity's window decor view. The two-argument one looks
 * up each id under the given view and throws if a view is missing or has the wrong type. unbind
 * nulls the fields and throws if it is called a second time.
 */
package com.bravevik.free.travel.chat.singles.activities;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravevik.free.travel.chat.singles.R;

public class ProfileActivity2_ViewBinding implements Unbinder {
  private ProfileActivity2 target;

  public ProfileActivity2_ViewBinding(ProfileActivity2 target) {
    this(target, target.getWindow().getDecorView());
  }

  public ProfileActivity2_ViewBinding(ProfileActivity2 target, View source) {
    this.target = target;

    target.birthday = Utils.findRequiredViewAsType(source, R.id.birthday, "field 'birthday'", TextView.class);
    target.about = Utils.findRequiredViewAsType(source, R.id.et_about, "field 'about'", EditText.class);
    target.work = Utils.findRequiredViewAsType(source, R.id.et_work, "field 'work'", EditText.class);
    target.school = Utils.findRequiredViewAsType(source, R.id.et_school, "field 'school'", EditText.class);
    target.hobbies = Utils.findRequiredViewAsType(source, R.id.et_hobbies, "field 'hobbies'", EditText.class);
  }

  @Override
  public void unbind() {
    ProfileActivity2 target = this.target;
    // A null target marks the bindings as already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.birthday = null;
    target.about = null;
    target.work = null;
    target.school = null;
    target.hobbies = null;
  }
}
