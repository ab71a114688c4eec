package com.zalmelio.market.activity.ui;

import android.os.Bundle;

import com.zalmelio.market.activity.bean.AppDetail;

/** The apps of the same publisher as extra "detail". */
public class SameDevActivity extends AppListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        load("publisher", ((AppDetail) getIntent().getSerializableExtra("detail")).getPublisherName());
    }
}
