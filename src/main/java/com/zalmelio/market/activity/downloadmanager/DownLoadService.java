package com.zalmelio.market.activity.downloadmanager;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Holds the download manager while the app runs. */
public class DownLoadService extends Service {

    private static DownLoadManager downLoadManager;

    /** made on first use, so that a screen has a manager even before the service runs */
    public static synchronized DownLoadManager getDownLoadManager() {
        if (downLoadManager == null) {
            downLoadManager = new DownLoadManager();
        }
        return downLoadManager;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        getDownLoadManager();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
