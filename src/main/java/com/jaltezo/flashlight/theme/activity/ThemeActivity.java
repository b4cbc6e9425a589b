/*
 * Shows a two-column grid of theme tiles under a full-width header that can hold a native ad, and
 * tracks which theme id is selected. The id starts from PrefsStore and can later change through a
 * local "change_theme_activity" broadcast. Every change stores the id and rebinds all rows through
 * ThemeAdapter, which is built with this activity. Views must be bound and the adapter created
 * before the receiver is registered or any selection is made. After 1.5 s the ad slot is either
 * grown in with an animation or hidden.
 */
package com.jaltezo.flashlight.theme.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.scroll.sos.flashlight.R;

import app.clean.AdManager;
import app.clean.FirebaseTracker;
import app.clean.PrefsStore;
import app.clean.ThemeAdapter;
import app.clean.ThemeItem;

import java.util.ArrayList;
import java.util.List;

public class ThemeActivity extends AppCompatActivity {

    /**
     * Static, so all instances share it; it is filled once by the initializer below. List order
     * sets the labels, not the id number: "theme10" is third and labelled Theme3.
     */
    private static List<ThemeItem> themes = new ArrayList<>();

    static {
        themes.add(new ThemeItem("theme0", "theme_0_icon", "Theme1"));
        themes.add(new ThemeItem("theme1", "theme_1_icon", "Theme2"));
        themes.add(new ThemeItem("theme10", "theme_10_icon", "Theme3"));
        themes.add(new ThemeItem("theme2", "theme_2_icon", "Theme4"));
        themes.add(new ThemeItem("theme3", "theme_3_icon", "Theme5"));
        themes.add(new ThemeItem("theme4", "theme_4_icon", "Theme6"));
        themes.add(new ThemeItem("theme5", "theme_5_icon", "Theme7"));
        themes.add(new ThemeItem("theme6", "theme_6_icon", "Theme8"));
        themes.add(new ThemeItem("theme7", "theme_7_icon", "Theme9"));
        themes.add(new ThemeItem("theme8", "theme_8_icon", "Theme10"));
        themes.add(new ThemeItem("theme9", "theme_9_icon", "Theme11"));
    }

    @Bind(R.id.rv)
    RecyclerView mRv;

    @Bind(R.id.activity_theme)
    LinearLayout mActivityTheme;
    @Bind(R.id.toolbar)
    Toolbar mToolbar;
    /**
     * Starts as "" rather than null so the equals check in onCreate never dereferences null.
     */
    private String pendingTheme = "";
    /**
     * Reads the "theme" extra of each matching broadcast and applies it at once through
     * setSelectedTheme, which refreshes the grid.
     */
    BroadcastReceiver themeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            pendingTheme = intent.getExtras().getString("theme");
            setSelectedTheme(pendingTheme);
        }
    };
    private FrameLayout adContainer;
    private ThemeAdapter themeAdapter;
    /**
     * Exposed through getSelectedTheme; set first from PrefsStore in setupViews, then by
     * broadcasts.
     */
    private String selectedTheme;
    private ValueAnimator sizeAnimator;
    private YoYo.YoYoString yoYoAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede setContentView, because Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_theme);
        // Must run before setupViews, which uses mToolbar and mRv.
        ButterKnife.bind(this);
        setupViews();
        // Registered only after setupViews, because an incoming broadcast calls setSelectedTheme,
        // which needs themeAdapter.
        registerThemeReceiver();
         if(!pendingTheme.equals("")){
            setSelectedTheme(pendingTheme);
         }
        showAd();
    }


    @Override
    protected void onDestroy() {
        // Pairs with registerThemeReceiver, so a destroyed activity no longer receives theme
        // broadcasts.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(themeReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow closes the screen; any other item returns false and stays
        // unhandled here.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return false;
    }

    private void setupViews() {
        mToolbar.setTitle(R.string.theme);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        themeAdapter = new ThemeAdapter(themes, this);
        // Placed after the adapter is created, because setSelectedTheme calls notifyDataSetChanged
        // on it.
        setSelectedTheme(PrefsStore.getThemeId(this));
        final GridLayoutManager mLayoutManager = new GridLayoutManager(this, 2);
        // the header row spans both columns
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Position 0 is the header and takes both columns; each theme takes one. So the 11
                // themes fill five full rows and one half row.
                return position == 0 ? 2 : 1;
            }
        });
        mRv.setLayoutManager(mLayoutManager);

        // Inflated without a parent; its ad slot is kept in adContainer for showAd to fill or hide
        // later.
        View header = View.inflate(this, R.layout.theme_header, null);
        adContainer = (FrameLayout) header.findViewById(R.id.theme_ad_view);

        themeAdapter.setHeaderView(header);
        mRv.setAdapter(themeAdapter);
    }

    public String getSelectedTheme() {
        return selectedTheme;
    }

    /**
     * Callable only after setupViews; before that, themeAdapter is null.
     */
    public void setSelectedTheme(String selectedTheme) {
        this.selectedTheme = selectedTheme;
        themeAdapter.notifyDataSetChanged();
    }

    /**
     * Starts loading ad 0 if it is not ready, then checks again 1.5 s later, giving the load time
     * to finish.
     */
    private void showAd() {
        Log.e("ThemeActivity", "showAD");

        if (!AdManager.getInstance(getApplicationContext()).isAdReady(0)) {
            AdManager.getInstance(getApplicationContext()).loadAd(0);
        }
        // Created on the main thread in onCreate, so the delayed check runs on the UI thread and
        // may touch views.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                View adView = AdManager.getInstance(getApplicationContext()).getAdView(0);
                // The view is placed only when it exists and the manager reports it ready;
                // otherwise the slot keeps its old contents.
                if (adView != null)
                    if (AdManager.getInstance(getApplicationContext()).isAdReady(0)) {
                        adContainer.removeAllViews();
                        adContainer.addView(adView);
                    }
                FirebaseTracker.getInstance(getApplicationContext()).logEventWithParam("广告", "show", "Theme页面native");
                if (AdManager.getInstance(getApplicationContext()).isAdReady(0)) {
                    FirebaseTracker.getInstance(getApplicationContext()).logEventWithParam("广告", "广告准备好", "Theme页面native");
                    // Ready: the slot grows in from zero height. Not ready: it is set to GONE, so
                    // the header takes no space.
                    expandAdView(adContainer);
                    adContainer.setVisibility(View.VISIBLE);
                } else {
                    FirebaseTracker.getInstance(getApplicationContext()).logEventWithParam("广告", "广告没准备好", "Theme页面native");
                    adContainer.setVisibility(View.GONE);
                }

            }
        }, 1500L);
    }

    /**
     * Grows the slot's height from 0 to the theme_height dimension over 200 ms, applying each
     * animated value as the layout height. When growth ends and the ad is still ready, the ad is
     * re-added centered, full width with wrapped height, and faded in downward over 300 ms. After
     * the fade, every row is rebound.
     */
    public void expandAdView(final FrameLayout adView) {
        sizeAnimator = ValueAnimator.ofFloat(0f, getResources().getDimension(R.dimen.theme_height));
        sizeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) sizeAnimator.getAnimatedValue();
                // The float is truncated to whole pixels; for example, 120.7 becomes a height of
                // 120.
                adView.getLayoutParams().height = (int) (value);
                adView.requestLayout();
            }
        });
        sizeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Checked again because readiness may have changed during the 200 ms of growth.
                if (AdManager.getInstance(ThemeActivity.this).isAdReady(0)) {
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.CENTER;
                    View ad = AdManager.getInstance(getApplicationContext()).getAdView(0);
                    if (ad != null) {
                        adView.removeAllViews();
                        adView.addView(ad, params);
                        adView.setVisibility(View.VISIBLE);
                    }
                    // Stops any earlier fade before starting a new one, so two fades never play on
                    // the slot together.
                    if (yoYoAnimation != null) yoYoAnimation.stop(true);
                    yoYoAnimation = YoYo
                            .with(Techniques.FadeInDown)
                            .duration(300)
                            .withListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    themeAdapter.notifyDataSetChanged();
                                }
                            })
                            .interpolate(new AccelerateDecelerateInterpolator())
                            .playOn(adView);
                }
            }
        });
        sizeAnimator.setDuration(200);
        // Made visible before start, so growth is seen even if an earlier call set the slot to
        // GONE.
        adView.setVisibility(View.VISIBLE);
        sizeAnimator.start();

    }

    private void registerThemeReceiver() {
        // Listens for "change_theme_activity" broadcasts, which set pendingTheme and mark it in
        // the grid; onDestroy unregisters it.
        IntentFilter intentFilter = new IntentFilter("change_theme_activity");
        LocalBroadcastManager.getInstance(this).registerReceiver(themeReceiver, intentFilter);
    }
}
