package com.jaltezo.flashlight.select;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.scroll.sos.flashlight.R;

/**
 * Binds field mRv to R.id.rv. findRequiredView fails if the layout has no view with that id, so
 * the id and field name here must stay in step with SelectActivity.
 */
public class SelectActivity$$ViewBinder<T extends com.jaltezo.flashlight.select.SelectActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rv, "field 'mRv'");
    target.mRv = finder.castView(view, R.id.rv, "field 'mRv'");
  }

  /**
   * Clears the reference so the view is not held once the target is unbound.
   */
  @Override public void unbind(T target) {
    target.mRv = null;
  }
}
