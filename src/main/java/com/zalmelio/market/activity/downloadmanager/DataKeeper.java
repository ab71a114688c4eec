/*
 * One process-wide SQLiteOpenHelper over a single task table. DownLoadManager saves a task as it
 * queues, starts, pauses and ends it, and the download screen reads every row to list tasks. Rows
 * are keyed by task id, so saving a task again overwrites its row instead of adding one. Each read
 * builds fresh TasksManagerModel objects, so a caller's copy does not follow later writes.
 */
package com.zalmelio.market.activity.downloadmanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalmelio.market.activity.MyApplication;

import java.util.ArrayList;
import java.util.List;

/** Keeps the download tasks in SQLite, so that they outlive a restart. */
public class DataKeeper extends SQLiteOpenHelper {

    private static DataKeeper dataKeeper;

    private DataKeeper(Context context) {
        super(context, "download.db", null, 1);
    }

    /**
     * Synchronized so that concurrent first calls from download threads and the main thread create
     * only one helper; MyApplication.onCreate must already have set appContext.
     */
    public static synchronized DataKeeper getDataKeeper() {
        if (dataKeeper == null) {
            dataKeeper = new DataKeeper(MyApplication.appContext);
        }
        return dataKeeper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Only these columns survive a restart; the model's appId, icon, apkSize, changeLog and
        // isOnDownloading are not stored.
        db.execSQL("CREATE TABLE task (id INTEGER PRIMARY KEY, displayName TEXT, packageName TEXT,"
                + " url TEXT, downloadUrl TEXT, path TEXT, versionName TEXT, status INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void saveDownLoadInfo(TasksManagerModel model) {
        ContentValues values = new ContentValues();
        values.put("id", model.getId());
        values.put("displayName", model.getDisplayName());
        values.put("packageName", model.getPackageName());
        values.put("url", model.getUrl());
        values.put("downloadUrl", model.getDownloadUrl());
        values.put("path", model.getPath());
        values.put("versionName", model.getVersionName());
        values.put("status", model.getStatus());
        // replace is SQLite INSERT OR REPLACE, so an existing row with the same id is overwritten.
        getWritableDatabase().replace("task", null, values);
    }

    public TasksManagerModel getDownLoadInfo(int id) {
        List<TasksManagerModel> list = query("id = ?", new String[]{String.valueOf(id)});
        // Null when no row has this id.
        return list.isEmpty() ? null : list.get(0);
    }

    public List<TasksManagerModel> getAllDownLoadInfo() {
        return query(null, null);
    }

    public void deleteDownLoadInfo(int id) {
        getWritableDatabase().delete("task", "id = ?", new String[]{String.valueOf(id)});
    }

    private List<TasksManagerModel> query(String selection, String[] args) {
        List<TasksManagerModel> list = new ArrayList<>();
        // Rows come back in ascending id order.
        Cursor cursor = getReadableDatabase().query("task", null, selection, args, null, null, "id");
        try {
            while (cursor.moveToNext()) {
                TasksManagerModel model = new TasksManagerModel();
                // Integer columns are read as text and parsed back; SQLite returns the stored
                // integer as its decimal string.
                model.setId(Integer.parseInt(text(cursor, "id")));
                model.setDisplayName(text(cursor, "displayName"));
                model.setPackageName(text(cursor, "packageName"));
                model.setUrl(text(cursor, "url"));
                model.setDownloadUrl(text(cursor, "downloadUrl"));
                model.setPath(text(cursor, "path"));
                model.setVersionName(text(cursor, "versionName"));
                model.setStatus(Integer.parseInt(text(cursor, "status")));
                list.add(model);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    private static String text(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndex(column));
    }
}
