/*
 * Connects ThemeActivity's three bound fields to its layout: bind looks up each view by id as a
 * required view and casts it to the field's type. unbind sets the same three fields back to null,
 * so the activity stops referencing those views.
 */
package com.jaltezo.flashlight.theme.activity;


import butterknife.ButterKnife;

import com.scroll.sos.flashlight.R;

public class ThemeActivity$$ViewBinder<T extends com.jaltezo.flashlight.theme.activity.ThemeActivity> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.mRv = finder.castView(finder.findRequiredView(source, R.id.rv, "field 'mRv'"), R.id.rv, "field 'mRv'");
    target.mActivityTheme = finder.castView(finder.findRequiredView(source, R.id.activity_theme, "field 'mActivityTheme'"), R.id.activity_theme, "field 'mActivityTheme'");
    target.mToolbar = finder.castView(finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'"), R.id.toolbar, "field 'mToolbar'");
  }

  @Override
  public void unbind(T target) {
    target.mRv = null;
    target.mActivityTheme = null;
    target.mToolbar = null;
  }
}
