package com.yingyongduoduo.ad;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the ad service, which is not rebuilt here: addAd shows a plain placeholder
 * where the ad would be, and homeGet5Score (the service's request for a rating) does nothing.
 */
public class ADControl {

    public void addAd(LinearLayout layout, Activity activity) {
        if (layout.getChildCount() == 0) {
            TextView ad = new TextView(activity);
            ad.setText("广告");
            layout.addView(ad);
        }
    }

    public void homeGet5Score(Activity activity) {
    }
}
