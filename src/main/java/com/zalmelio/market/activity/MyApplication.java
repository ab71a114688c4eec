/*
 * Runs once per process before any screen: keeps the application context for static helpers,
 * starts Fresco, and creates the download cache directory.
 */
package com.zalmelio.market.activity;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.zalmelio.market.activity.ui.TabMainActivity;

import java.io.File;

public class MyApplication extends Application {

    public static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        // DataKeeper opens its database with this context.
        appContext = this;
        Fresco.initialize(this);
        TabMainActivity.downloadPath = Environment.getExternalStorageDirectory() + "/download_cache/";
        new File(TabMainActivity.downloadPath).mkdirs();
    }
}
