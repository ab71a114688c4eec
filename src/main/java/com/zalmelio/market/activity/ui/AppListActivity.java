/*
 * Shared base for the app-grid screens. onCreate inflates ui_list and sets up a two-column grid
 * with an empty adapter, and subclasses then call load with a query key. load fetches the list on
 * a new background thread through DataHelper and hands the result to the adapter on the UI thread;
 * any exception shows a toast instead. Subclasses must call super.onCreate before load, because
 * load uses the adapter made there.
 */
package com.zalmelio.market.activity.ui;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import com.sjhlx2.vbj.R;
import com.zalmelio.market.activity.adapter.QQShowAdapter;
import com.zalmelio.market.activity.base.BaseActivity;
import com.zalmelio.market.activity.bean.AppInfo;
import com.zalmelio.market.activity.utils.DataHelper;

import java.util.ArrayList;
import java.util.List;

/** A grid of apps from the market server: the home, search, same-publisher and related screens. */
public abstract class AppListActivity extends BaseActivity {

    protected QQShowAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_list);
        RecyclerView recyclerView = findViewById(R.id.rv_apps);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        adapter = new QQShowAdapter(this, new ArrayList<AppInfo>());
        recyclerView.setAdapter(adapter);
    }

    /** @param key null for all apps, else word, publisher or related */
    protected void load(final String key, final String value) {
        // Network I/O cannot run on Android's main thread, so each call starts its own thread;
        // overlapping calls may finish in any order, and the last one to finish fills the grid.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final List<AppInfo> list = DataHelper.getInstance().getAppList(AppListActivity.this, key, value);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.setData(list);
                            // An empty result still replaces the grid, and a toast is shown as
                            // well.
                            if (list.isEmpty()) {
                                Toast.makeText(AppListActivity.this, "没有找到应用", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(AppListActivity.this, "暂时无法连接服务器", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }
}
