/*
 * Shows one app's name, introduction and change log as a single padded, scrollable text view built
 * in code, with no layout resource.
 */
package com.zalmelio.market.activity.ui;

import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalmelio.market.activity.base.BaseActivity;
import com.zalmelio.market.activity.bean.AppDetail;

/** The introduction and change log of extra "detail". */
public class ContentActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The caller must put an AppDetail under "detail"; without it, the getters below throw.
        AppDetail detail = (AppDetail) getIntent().getSerializableExtra("detail");
        TextView text = new TextView(this);
        // Padding is given in pixels, not dp.
        text.setPadding(24, 24, 24, 24);
        text.setText(detail.getDisplayName() + "\n\n应用介绍:\n" + detail.getIntroduction()
                + "\n\n更新日志:\n" + detail.getChangeLog());
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(text);
        setContentView(scrollView);
    }
}
