/*
 * Connects each view field of MainActivity to its view in the layout by resource id, and later
 * releases those references. bind looks up every id through the Finder, which fails with the given
 * field description if the view is absent, then casts it to the field's declared type. unbind
 * nulls the same seven fields so the activity holds no views afterwards.
 */
package com.melrafen.check.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.melrafen.check.R;

public class MainActivity$$ViewBinder<T extends MainActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each field is assigned right after its own lookup, so a missing id stops binding before any
   * later field is set.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btn_signin, "field 'btnSignin'");
    target.btnSignin = finder.castView(view, R.id.btn_signin, "field 'btnSignin'");
    view = finder.findRequiredView(source, R.id.btn_signout, "field 'btnSignout'");
    target.btnSignout = finder.castView(view, R.id.btn_signout, "field 'btnSignout'");
    view = finder.findRequiredView(source, R.id.tv_club_name, "field 'tvClubName'");
    target.tvClubName = finder.castView(view, R.id.tv_club_name, "field 'tvClubName'");
    view = finder.findRequiredView(source, R.id.capture_crop_view, "field 'captureCropView'");
    target.captureCropView = finder.castView(view, R.id.capture_crop_view, "field 'captureCropView'");
    view = finder.findRequiredView(source, R.id.tv_setting, "field 'tvSetting'");
    target.tvSetting = finder.castView(view, R.id.tv_setting, "field 'tvSetting'");
    view = finder.findRequiredView(source, R.id.iv_main_nocard, "field 'ivMainNocard'");
    target.ivMainNocard = finder.castView(view, R.id.iv_main_nocard, "field 'ivMainNocard'");
    view = finder.findRequiredView(source, R.id.ll_main_nocard, "field 'llMainNocard'");
    target.llMainNocard = finder.castView(view, R.id.ll_main_nocard, "field 'llMainNocard'");
  }

  /**
   * Clears exactly the fields set in bind; a new bound field needs a matching line in both
   * methods.
   */
  @Override public void unbind(T target) {
    target.btnSignin = null;
    target.btnSignout = null;
    target.tvClubName = null;
    target.captureCropView = null;
    target.tvSetting = null;
    target.ivMainNocard = null;
    target.llMainNocard = null;
  }
}
