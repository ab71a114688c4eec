/*
 * Holds one entry of the home screen's platform row: an icon resource id, a label, the Intent it
 * opens and a boolean flag, all set once in the constructor.
 */
package com.zalmelio.market.activity.bean;

import android.content.Intent;

public class PlatformBean {

    private int imgId;
    private String name;
    private Intent intent;
    private boolean isClick;

    public PlatformBean(int imgId, String name, Intent intent, boolean isClick) {
        this.imgId = imgId;
        this.name = name;
        this.intent = intent;
        this.isClick = isClick;
    }

    public int getImgId() { return imgId; }
    public String getName() { return name; }
    public Intent getIntent() { return intent; }
    public boolean isClick() { return isClick; }
}
