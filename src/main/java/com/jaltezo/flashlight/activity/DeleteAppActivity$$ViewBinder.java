/*
 * ButterKnife binder that fills the four view fields of a DeleteAppActivity from its layout. bind
 * looks up each id in source and casts it into the matching target field, and unbind clears the
 * same four fields. The quoted strings name each field in the error raised when a view is missing.
 */
package com.jaltezo.flashlight.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.scroll.sos.flashlight.R;

public class DeleteAppActivity$$ViewBinder<T extends DeleteAppActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup is required, so a layout without one of these ids fails here instead of leaving
    // a field null.
    view = finder.findRequiredView(source, R.id.bt_clean, "field 'mBtClean'");
    target.mBtClean = finder.castView(view, R.id.bt_clean, "field 'mBtClean'");
    view = finder.findRequiredView(source, R.id.iv_close, "field 'mIvClose'");
    target.mIvClose = finder.castView(view, R.id.iv_close, "field 'mIvClose'");
    view = finder.findRequiredView(source, R.id.activity_delete_app, "field 'mActivityDeleteApp'");
    target.mActivityDeleteApp = finder.castView(view, R.id.activity_delete_app, "field 'mActivityDeleteApp'");
    view = finder.findRequiredView(source, R.id.tv_message, "field 'mTvMessage'");
    target.mTvMessage = finder.castView(view, R.id.tv_message, "field 'mTvMessage'");
  }

  @Override public void unbind(T target) {
    // The fields are cleared so the target no longer holds views after it is unbound.
    target.mBtClean = null;
    target.mIvClose = null;
    target.mActivityDeleteApp = null;
    target.mTvMessage = null;
  }
}
