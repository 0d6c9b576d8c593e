/*
 * Connects the views of the about screen's layout to the matching AboutActivity fields. bind()
 * finds each view by its resource id in the source, casts it to the field's type and stores it on
 * the target. unbind() sets the same nine fields back to null, so it must run only after bind()
 * and leaves those fields unusable until the next bind().
 */
package com.melrafen.check.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melrafen.check.R;

public class AboutActivity$$ViewBinder<T extends AboutActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails with an error naming the quoted field whenever its id is not in the
   * layout, so every id here must exist in activity_about; castView uses the type of the field
   * being assigned, so a view of another widget class also fails at this point rather than later.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btn_back, "field 'btnBack'");
    target.btnBack = finder.castView(view, R.id.btn_back, "field 'btnBack'");
    view = finder.findRequiredView(source, R.id.about_layout_protocol, "field 'aboutLayoutProtocol'");
    target.aboutLayoutProtocol = finder.castView(view, R.id.about_layout_protocol, "field 'aboutLayoutProtocol'");
    view = finder.findRequiredView(source, R.id.tv_version, "field 'tvVersion'");
    target.tvVersion = finder.castView(view, R.id.tv_version, "field 'tvVersion'");
    view = finder.findRequiredView(source, R.id.about_layout_check, "field 'aboutLayoutCheck'");
    target.aboutLayoutCheck = finder.castView(view, R.id.about_layout_check, "field 'aboutLayoutCheck'");
    view = finder.findRequiredView(source, R.id.call_layout_check, "field 'callLayoutCheck'");
    target.callLayoutCheck = finder.castView(view, R.id.call_layout_check, "field 'callLayoutCheck'");
    view = finder.findRequiredView(source, R.id.tv_switch_name, "field 'tvSwitchName'");
    target.tvSwitchName = finder.castView(view, R.id.tv_switch_name, "field 'tvSwitchName'");
    view = finder.findRequiredView(source, R.id.about_layout_switch, "field 'aboutLayoutSwitch'");
    target.aboutLayoutSwitch = finder.castView(view, R.id.about_layout_switch, "field 'aboutLayoutSwitch'");
    view = finder.findRequiredView(source, R.id.about_layout_function, "field 'aboutLayoutFunction'");
    target.aboutLayoutFunction = finder.castView(view, R.id.about_layout_function, "field 'aboutLayoutFunction'");
    view = finder.findRequiredView(source, R.id.btn_logout, "field 'btnLogout'");
    target.btnLogout = finder.castView(view, R.id.btn_logout, "field 'btnLogout'");
  }

  /**
   * Clears the fields in the same order bind() set them, so the activity holds no reference to its
   * views afterwards; any listener code that still reads these fields after this gets null.
   */
  @Override public void unbind(T target) {
    target.btnBack = null;
    target.aboutLayoutProtocol = null;
    target.tvVersion = null;
    target.aboutLayoutCheck = null;
    target.callLayoutCheck = null;
    target.tvSwitchName = null;
    target.aboutLayoutSwitch = null;
    target.aboutLayoutFunction = null;
    target.btnLogout = null;
  }
}
