package com.zalmelio.market.activity;

import com.facebook.soloader.SoLoader;

/** The host's part: Robolectric has no native libraries for Fresco's SoLoader to load. */
public class TestMyApplication extends MyApplication {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
