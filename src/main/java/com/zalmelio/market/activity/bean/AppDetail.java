/*
 * Parses an app's detail JSON: AppInfo reads the fields that list entries also have, and this
 * class adds the introduction, change log, update time and screenshot URLs.
 */
package com.zalmelio.market.activity.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class AppDetail extends AppInfo {

    private String introduction, changeLog;
    private long updateTime;
    private ArrayList<String> screenshot = new ArrayList<>();

    public AppDetail(JSONObject json) {
        super(json);
        introduction = json.optString("introduction");
        changeLog = json.optString("changeLog");
        updateTime = json.optLong("updateTime");
        JSONArray shots = json.optJSONArray("screenshot");
        // A missing screenshot key makes optJSONArray return null, which ends the loop at once and
        // leaves the list empty.
        for (int i = 0; shots != null && i < shots.length(); i++) {
            screenshot.add(shots.optString(i));
        }
    }

    public String getIntroduction() { return introduction; }
    public String getChangeLog() { return changeLog; }
    public long getUpdateTime() { return updateTime; }
    /**
     * Returns the field itself, not a copy.
     */
    public List<String> getScreenshot() { return screenshot; }
}
