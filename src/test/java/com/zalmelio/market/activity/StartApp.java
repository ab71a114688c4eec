package com.zalmelio.market.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.sjhlx2.vbj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part of the README's start: Robolectric has made the application; this starts the
 * manifest's MAIN/LAUNCHER activity, with the market server stand-in running, and prints the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Market.start();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.sjhlx2.vbj");
        Activity home = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        RecyclerView apps = home.findViewById(R.id.rv_apps);
        Market.waitFor(() -> apps.getAdapter().getItemCount() > 0);
        for (int id : new int[]{R.id.rv_platform, R.id.rv_apps}) {
            RecyclerView list = home.findViewById(id);
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView name = list.getChildAt(i).findViewById(id == R.id.rv_apps ? R.id.tv_name : R.id.item_name);
                System.out.println((id == R.id.rv_apps ? "app: " : "entry: ") + name.getText());
            }
        }
    }
}
