package com.jaltezo.flashlight.select;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.scroll.sos.flashlight.R;

import app.clean.AssistiveTouchAdapter;
import app.clean.FeatureItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog-style screen that lists the assistive-touch feature shortcuts in a two-column grid, sized
 * as a partial overlay over whatever is behind it.
 */
public class SelectActivity extends Activity {

    /**
     * Shared by every instance and filled once per class load, so all screens show the same six
     * entries in this order.
     */
    private static List<FeatureItem> items = new ArrayList<>();
    static {
        items.add(new FeatureItem("home", "MainScreen"));
        items.add(new FeatureItem("screen_lock", "Lock"));
        items.add(new FeatureItem("flashlight", "FlashLight"));
        items.add(new FeatureItem("boost", "Boost"));
        items.add(new FeatureItem("screenshot", "ScreenShot"));
        items.add(new FeatureItem("battery", "Battery"));
    }
    private AssistiveTouchAdapter adapter;
    @Bind(R.id.rv)
    RecyclerView mRv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_select);
        ButterKnife.bind(SelectActivity.this);

        setupList();

        // The window size is derived from the display size: with a 1080x1920 screen the window is
        // (1080/10)*9 = 972 wide and (1920/10)*5 = 960 high. The division happens first, so any
        // remainder below 10 pixels is dropped.
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();

        lp.dimAmount = 0.6f;
        lp.x = 0; // 新位置X坐标
        lp.y = 0; // 新位置Y坐标
        lp.width = (screenWidth / 10) * 9; // 宽度
        lp.height = (screenHeight / 10) * 5; // 高度

        this.getWindow().setAttributes(lp);
        // With FLAG_NOT_TOUCH_MODAL, touches outside the 90% x 50% window go to the windows behind
        // it instead of being consumed here.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
    }

    private void setupList() {
        // The launching intent must carry extras with a "view" key. getExtras() returns null when
        // the intent has no extras, and this line then throws.
        String view = (String) getIntent().getExtras().get("view");
        adapter = new AssistiveTouchAdapter(view, items, this);
        // Two columns, so the six items lay out as three rows.
        mRv.setLayoutManager(new GridLayoutManager(this, 2));
        mRv.setAdapter(adapter);
    }

}
