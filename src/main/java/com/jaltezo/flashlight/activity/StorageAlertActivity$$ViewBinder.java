/*
 * ButterKnife binder for StorageAlertActivity. It fills the activity's three view fields by id
 * from the layout and sets them back to null in unbind. bind must run after the content view is
 * set, because each lookup is a required one.
 */
package com.jaltezo.flashlight.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.scroll.sos.flashlight.R;

public class StorageAlertActivity$$ViewBinder<T extends com.jaltezo.flashlight.activity.StorageAlertActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string names the field in the error that findRequiredView raises when the id
    // is missing from the layout.
    view = finder.findRequiredView(source, R.id.bt_clean, "field 'mBtClean'");
    target.mBtClean = finder.castView(view, R.id.bt_clean, "field 'mBtClean'");
    view = finder.findRequiredView(source, R.id.iv_close, "field 'mIvClose'");
    target.mIvClose = finder.castView(view, R.id.iv_close, "field 'mIvClose'");
    view = finder.findRequiredView(source, R.id.activity_delete_app, "field 'mActivityDeleteApp'");
    target.mActivityDeleteApp = finder.castView(view, R.id.activity_delete_app, "field 'mActivityDeleteApp'");
  }

  @Override public void unbind(T target) {
    target.mBtClean = null;
    target.mIvClose = null;
    target.mActivityDeleteApp = null;
  }
}
