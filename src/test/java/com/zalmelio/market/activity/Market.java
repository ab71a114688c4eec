package com.zalmelio.market.activity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.zalmelio.market.activity.downloadmanager.DataKeeper;
import com.zalmelio.market.activity.downloadmanager.DownLoadService;

import com.sun.net.httpserver.HttpServer;

import marketserver.MarketServer;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Test helpers: the market server stand-in on the port of server_url, and a wait on the main looper. */
public class Market {

    public static HttpServer server;

    public static void start() throws Exception {
        if (server == null) {
            server = MarketServer.start(8765, "stubs/market.json");
        }
        // each test has its own app and files: forget the last test's download manager and database
        DataKeeper.getDataKeeper().close();
        for (Class<?> type : new Class<?>[]{DataKeeper.class, DownLoadService.class}) {
            for (java.lang.reflect.Field field : type.getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(field.getModifiers()) && !field.getType().isPrimitive()) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /** the view that the activity set as its content */
    public static View content(Activity activity) {
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // frames too
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail();
    }
}
