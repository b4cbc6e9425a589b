/*
 * Shows a pushed news message in a popup window. onCreate parses the "message" extra into a
 * PushMessageBean, and bindMessage fills in the titles and image. handleFullAd then reads the
 * "full_ad_condition" extra to decide whether the news appears at once or after a one-second
 * loading view followed by a full-screen ad. Tapping the news opens its URL through
 * CustomTabsLauncher and closes the popup. initViews runs first because the later steps use the
 * view fields it sets.
 */
package com.jaltezo.flashlight.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.customtabs.CustomTabsIntent;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaltezo.flashlight.theme.entity.PushMessageBean;
import com.jaltezo.flashlight.theme.entity.PushMessageSentenceBean;
import com.scroll.sos.flashlight.R;

import app.clean.AdManager;
import app.clean.CustomTabsLauncher;
import app.clean.FirebaseTracker;
import app.clean.WebviewFallbackHandler;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Locale;

public class WindowWordActivity extends Activity implements CustomTabsLauncher.ConnectionCallback {

    LinearLayout loadingLayout;
    private LinearLayout newsLayout;
    LinearLayout adLayout;
    private TextView newsTitle;
    private ImageView newsPic;
    private TextView messageTitle;

    /**
     * Set only in onCreate. It stays null when the extra is absent or parses to null, and the news
     * click handler then does nothing.
     */
    PushMessageBean pushMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_window_word);
        // Starts a full ad load before the message is handled. handleFullAd checks isFullAdLoaded
        // and requests another load when none is ready.
        AdManager.getInstance(this).loadFullAd();
        initViews();

        Intent intent = getIntent();
        String json = intent.getStringExtra("message");
        Gson gson = new Gson();
        // A missing extra passes this check as null. Gson returns null for a null string, so
        // pushMessage stays null and nothing is bound or shown.
        if (!"".equals(json)) {
            pushMessage = gson.fromJson(json, PushMessageBean.class);
            if (pushMessage != null) {
                String fullAdCondition = intent.getStringExtra("full_ad_condition");
                bindMessage();
                handleFullAd(fullAdCondition, 1);
            }
        }
    }

    private void bindMessage() {

        String language = Locale.getDefault().getLanguage();
        String title = pushMessage.getNewsTitle();

        String sentenceJson = pushMessage.getSentences();

        // The sentences value is itself a JSON array string parsed into PushMessageSentenceBean
        // items. An empty or null string keeps the plain news title.
        if (!TextUtils.isEmpty(sentenceJson)) {
            Type listType = new TypeToken<List<PushMessageSentenceBean>>() {
            }.getType();
            List<PushMessageSentenceBean> sentences = new Gson().fromJson(sentenceJson, listType);
            if (sentences != null && sentences.size() > 0) {
                title = findSentence(sentences, language, title);
            }
        }

        newsTitle.setText(title);
        messageTitle.setText(pushMessage.getMessageTitle());

        // Glide loads the image as a bitmap into a SimpleTarget that sets it on newsPic when
        // ready, so the picture can appear after the text.
        Glide.with(this).load(pushMessage.getNewsImage()).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                newsPic.setImageBitmap(bitmap);
            }
        });
    }

    /**
     * Returns the text of the first sentence whose subtitle equals the device language code,
     * ignoring case, or else the given title. For example, language "fr" with subtitles "en" and
     * "FR" yields the second entry's text. An empty language always keeps the title.
     */
    private String findSentence(List<PushMessageSentenceBean> sentences, String language, String title) {
        for (PushMessageSentenceBean bean : sentences) {
            if (!TextUtils.isEmpty(language) && language.equalsIgnoreCase(bean.getSubtitle())) {
                title = bean.getText();
                break;
            }
        }
        return title;
    }

    /**
     * "all_full" shows a ready ad without asking shouldShowFullAd. "condition_full" asks
     * shouldShowFullAd first. "no_full" only reveals the news. Any other value, including null,
     * leaves all visibility unchanged.
     */
    private void handleFullAd(String fullAdCondition, int place) {
        if ("all_full".equals(fullAdCondition)) {
            if (AdManager.getInstance(this).isFullAdLoaded()) {
                // With an ad ready, the loading view shows for 1000 ms. After that the news is
                // revealed and the full ad is shown.
                loadingLayout.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadingLayout.setVisibility(View.GONE);
                        newsLayout.setVisibility(View.VISIBLE);
                        FirebaseTracker.getInstance(getApplication()).logEventWithParam("云消息", "全屏广告", "显示");
                        AdManager.getInstance(WindowWordActivity.this).showFullAd("云消息");
                    }
                }, 1000);
            } else {
                // Without a ready ad the news appears at once and another load is requested.
                newsLayout.setVisibility(View.VISIBLE);
                AdManager.getInstance(this).loadFullAd();
            }
        } else if ("condition_full".equals(fullAdCondition)) {
            if (!AdManager.getInstance(this).shouldShowFullAd()) {
                newsLayout.setVisibility(View.VISIBLE);
            } else {
                if (AdManager.getInstance(this).isFullAdLoaded()) {
                    loadingLayout.setVisibility(View.VISIBLE);
                    if (adLayout != null) {
                        adLayout.setVisibility(View.GONE);
                    }
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadingLayout.setVisibility(View.GONE);
                            newsLayout.setVisibility(View.VISIBLE);
                            FirebaseTracker.getInstance(getApplication()).logEventWithParam("云消息", "全屏广告", "显示");
                            AdManager.getInstance(WindowWordActivity.this).showFullAd("云消息");
                        }
                    }, 1000);
                } else {
                    newsLayout.setVisibility(View.VISIBLE);
                    AdManager.getInstance(this).loadFullAd();
                }
            }
        } else if ("no_full".equals(fullAdCondition)) {
            newsLayout.setVisibility(View.VISIBLE);
        }
    }

    private void initViews() {

        loadingLayout = (LinearLayout) findViewById(R.id.pb_loading);
        newsLayout = (LinearLayout) findViewById(R.id.native_window_study_news);
        newsTitle = (TextView) findViewById(R.id.tv_news_title);
        newsPic = (ImageView) findViewById(R.id.iv_news_pic);
        messageTitle = (TextView) findViewById(R.id.tv_message_title);

        LinearLayout close = (LinearLayout) findViewById(R.id.ll_new_window_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        newsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click acts only when a message was parsed and its URL is not the empty string.
                // openUrl also skips an empty or null URL.
                if (pushMessage != null && !"".equals(pushMessage.getUrl())) {
                    openUrl(pushMessage.getUrl());
                    FirebaseTracker.getInstance(WindowWordActivity.this).logEvent("新闻弹窗", "点击新闻");
                    finish();
                }
            }
        });
    }

    private void openUrl(String url) {
        // The launcher takes this activity as its connection callback. Its session builds the
        // CustomTabsIntent passed to launch along with a WebviewFallbackHandler.
        CustomTabsLauncher launcher = new CustomTabsLauncher();
        launcher.setConnectionCallback(this);
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            CustomTabsLauncher.launch(this, new CustomTabsIntent.Builder(launcher.getSession()).build(), uri, new WebviewFallbackHandler());
        }
    }
}
