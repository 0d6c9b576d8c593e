/*
 * Binds the back button and the record list of the sign-success screen from the source view into
 * the activity's fields, failing when either view is missing, and clears both fields on unbind.
 */
package com.melrafen.check.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.melrafen.check.R;

public class SignSuccessActivity$$ViewBinder<T extends SignSuccessActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.btn_back, "field 'btnBack'");
        target.btnBack = finder.castView(view, R.id.btn_back, "field 'btnBack'");
        view = finder.findRequiredView(source, R.id.signOkList, "field 'signOkList'");
        target.signOkList = finder.castView(view, R.id.signOkList, "field 'signOkList'");
    }

    @Override public void unbind(T target) {
        target.btnBack = null;
        target.signOkList = null;
    }
}
