/*
 * Connects each view field of LoginActivity to its view in the layout by resource id, and later
 * releases those references. bind looks up every id through the Finder, which fails with the given
 * field description if the view is absent, then casts it to the field's declared type. unbind sets
 * the same seven fields back to null so the activity holds no views afterwards.
 */
package com.melrafen.check.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.melrafen.check.R;

public class LoginActivity$$ViewBinder<T extends LoginActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * The local view is reused for each lookup, and each field is assigned right after its own
   * lookup, so a missing id stops binding before any later field is set.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.et_userName, "field 'etUserName'");
    target.etUserName = finder.castView(view, R.id.et_userName, "field 'etUserName'");
    view = finder.findRequiredView(source, R.id.rl_userName, "field 'rlUserName'");
    target.rlUserName = finder.castView(view, R.id.rl_userName, "field 'rlUserName'");
    view = finder.findRequiredView(source, R.id.ib_showPassword, "field 'ibShowPassword'");
    target.ibShowPassword = finder.castView(view, R.id.ib_showPassword, "field 'ibShowPassword'");
    view = finder.findRequiredView(source, R.id.ib_clearPassword, "field 'ibClearPassword'");
    target.ibClearPassword = finder.castView(view, R.id.ib_clearPassword, "field 'ibClearPassword'");
    view = finder.findRequiredView(source, R.id.et_passWord, "field 'etPassWord'");
    target.etPassWord = finder.castView(view, R.id.et_passWord, "field 'etPassWord'");
    view = finder.findRequiredView(source, R.id.rl_passWord, "field 'rlPassWord'");
    target.rlPassWord = finder.castView(view, R.id.rl_passWord, "field 'rlPassWord'");
    view = finder.findRequiredView(source, R.id.btn_login, "field 'btnLogin'");
    target.btnLogin = finder.castView(view, R.id.btn_login, "field 'btnLogin'");
  }

  /**
   * Clears exactly the fields set in bind; adding a bound field needs a matching line in both
   * methods.
   */
  @Override public void unbind(T target) {
    target.etUserName = null;
    target.rlUserName = null;
    target.ibShowPassword = null;
    target.ibClearPassword = null;
    target.etPassWord = null;
    target.rlPassWord = null;
    target.btnLogin = null;
  }
}
