/*
 * Links FunSettingActivity's back button and two switch buttons to views in source: bind finds
 * each required view by id, fails with the quoted field name if it is missing, and casts it into
 * the target field. unbind resets those three fields to null.
 */
package com.melrafen.check.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import butterknife.ButterKnife;

import com.melrafen.check.R;

public class FunSettingActivity$$ViewBinder<T extends com.melrafen.check.activity.FunSettingActivity>
		implements ButterKnife.ViewBinder<T> {
	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.btn_back, "field 'btnBack'");
		target.btnBack = finder.castView(view, R.id.btn_back, "field 'btnBack'");
		view = finder.findRequiredView(source, R.id.cb_social,
				"field 'cbSocial'");
		// Both switches are cast to the Button fields, so the views with these ids in the layout
		// must be Buttons.
		target.cbSocial = finder.castView(view, R.id.cb_social, "field 'cbSocial'");
		view = finder.findRequiredView(source, R.id.cb_signin,
				"field 'cbSignin'");
		target.cbSignin = finder.castView(view, R.id.cb_signin, "field 'cbSignin'");
	}

	@Override
	public void unbind(T target) {
		target.btnBack = null;
		target.cbSocial = null;
		target.cbSignin = null;
	}
}
