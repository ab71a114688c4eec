package com.zalmelio.market.activity.utils;

import android.content.Context;

import com.sjhlx2.vbj.R;
import com.zalmelio.market.activity.bean.AppDetail;
import com.zalmelio.market.activity.bean.AppInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/** Asks the market server, whose address is the string resource server_url. */
public class DataHelper {

    private static final DataHelper instance = new DataHelper();

    public static DataHelper getInstance() {
        return instance;
    }

    /** @return the app, or null when the server knows no app with this id */
    public AppDetail getAppDetail(Context context, String id) throws IOException, JSONException {
        return detail(context, "app?id=" + URLEncoder.encode(id, "UTF-8"));
    }

    public AppDetail getAppDetailByPackageName(Context context, String packageName) throws IOException, JSONException {
        return detail(context, "app?package=" + URLEncoder.encode(packageName, "UTF-8"));
    }

    /** @return the URL to download the app from, or null when the server knows no such app */
    public String getDownloadUrl(Context context, String url, String id, String packageName) throws IOException, JSONException {
        AppDetail detail = getAppDetail(context, id);
        return detail == null ? null : detail.getDownloadUrl();
    }

    /** @param key null for all apps, else word, publisher or related (an app id) */
    public List<AppInfo> getAppList(Context context, String key, String value) throws IOException, JSONException {
        String body = get(context, key == null ? "apps" : "apps?" + key + "=" + URLEncoder.encode(value, "UTF-8"));
        JSONArray array = new JSONArray(body);
        List<AppInfo> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(new AppInfo(array.getJSONObject(i)));
        }
        return list;
    }

    private AppDetail detail(Context context, String path) throws IOException, JSONException {
        String body = get(context, path);
        return body == null ? null : new AppDetail(new JSONObject(body));
    }

    private String get(Context context, String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(context.getString(R.string.server_url) + path).openConnection();
        try {
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_NOT_FOUND) {
                return null;
            }
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            InputStream in = connection.getInputStream();
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } finally {
            connection.disconnect();
        }
    }
}
