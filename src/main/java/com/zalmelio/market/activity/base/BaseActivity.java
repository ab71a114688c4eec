/*
 * Base screen with one progress dialog, made on first use and shared by showLoadDialog and
 * hideLoadDialog.
 */
package com.zalmelio.market.activity.base;

import android.app.Activity;
import android.app.ProgressDialog;

public class BaseActivity extends Activity {

    /** when the ad service last asked for a rating */
    protected long time;
    private ProgressDialog loadDialog;

    public void showLoadDialog() {
        // The dialog is created on the first show and reused, so repeated calls show the same
        // dialog.
        if (loadDialog == null) {
            loadDialog = new ProgressDialog(this);
            loadDialog.setMessage("加载中...");
        }
        loadDialog.show();
    }

    public void hideLoadDialog() {
        if (loadDialog != null) {
            loadDialog.dismiss();
        }
    }
}
