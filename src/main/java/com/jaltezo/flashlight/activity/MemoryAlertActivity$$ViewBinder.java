/*
 * Binds MemoryAlertActivity's three annotated fields by looking up each view id in the source and
 * casting it to the field's type, treating every view as required. The string argument names the
 * field for error messages. unbind sets all three fields back to null.
 */
package com.jaltezo.flashlight.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.scroll.sos.flashlight.R;

public class MemoryAlertActivity$$ViewBinder<T extends MemoryAlertActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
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
