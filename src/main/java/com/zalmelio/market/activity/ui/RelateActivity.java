/*
 * Queries the server with the key related and the app's id, reusing AppListActivity's grid.
 */
package com.zalmelio.market.activity.ui;

import android.os.Bundle;

import com.zalmelio.market.activity.bean.AppDetail;

/** The apps related to extra "detail". */
public class RelateActivity extends AppListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come after super.onCreate, which makes the adapter that load fills.
        load("related", ((AppDetail) getIntent().getSerializableExtra("detail")).getId());
    }
}
