/*
 * Links CheckItemActivity's back button, item list and OK button to the views in source: bind
 * finds each view by id, fails with the quoted field name when a required view is missing, and
 * casts it into the target's field. unbind sets the same three fields back to null.
 */
package com.melrafen.check.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.melrafen.check.R;

public class CheckItemActivity$$ViewBinder<T extends com.melrafen.check.activity.CheckItemActivity>
		implements ButterKnife.ViewBinder<T> {
	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.btn_back, "field 'btnBack'");
		// The cast type comes from the target field, an ImageButton here, so the layout view with
		// this id must be of that type.
		target.btnBack = finder.castView(view, R.id.btn_back, "field 'btnBack'");
		view = finder.findRequiredView(source, R.id.checkList,
				"field 'checkList'");
		target.checkList = finder.castView(view, R.id.checkList, "field 'checkList'");
		view = finder.findRequiredView(source, R.id.btnOk,
                "field 'btnOk'");
        target.btnOk = finder.castView(view, R.id.btnOk, "field 'btnOk'");
	}

	@Override
	public void unbind(T target) {
		target.btnBack = null;
		target.checkList = null;
		target.btnOk = null;
	}
}
