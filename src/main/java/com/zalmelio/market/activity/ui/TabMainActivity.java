/*
 * Home screen: starts DownLoadService, fills a horizontal row with two platform entries that open
 * search and the download list, and loads every app into the inherited grid.
 */
package com.zalmelio.market.activity.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sjhlx2.vbj.R;
import com.zalmelio.market.activity.adapter.PlatformAdapter;
import com.zalmelio.market.activity.bean.PlatformBean;
import com.zalmelio.market.activity.downloadmanager.DownLoadService;

import java.util.Arrays;

/** Home: the platform entries, then every app of the market. */
public class TabMainActivity extends AppListActivity {

    /** where downloads go; MyApplication makes it */
    public static String downloadPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The service only holds the download manager; a screen that asks for the manager first
        // still gets one.
        startService(new Intent(this, DownLoadService.class));
        RecyclerView platforms = findViewById(R.id.rv_platform);
        // Only this screen makes the row visible; the other grid screens leave it as the layout
        // sets it.
        platforms.setVisibility(View.VISIBLE);
        platforms.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        platforms.setAdapter(new PlatformAdapter(this, Arrays.asList(
                new PlatformBean(R.drawable.ic_search, getString(R.string.search), new Intent(this, SearchActivity.class), true),
                new PlatformBean(R.drawable.ic_download, getString(R.string.download_manager), new Intent(this, DownLoadActivity.class), true))));
        // A null key asks the server for all apps.
        load(null, null);
    }
}
