/*
 * Lists tasks from the database instead of the manager's memory, so tasks saved before a restart
 * appear too. While the screen is resumed it is the manager's listener and rebuilds the whole list
 * on every event; a tap maps the task's status to stopTask or startTask. A task counts as finished
 * whenever its .apk file exists, whatever its stored status.
 */
package com.zalmelio.market.activity.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zalmelio.market.activity.base.BaseActivity;
import com.zalmelio.market.activity.downloadmanager.DataKeeper;
import com.zalmelio.market.activity.downloadmanager.DownLoadListener;
import com.zalmelio.market.activity.downloadmanager.DownLoadManager;
import com.zalmelio.market.activity.downloadmanager.DownLoadService;
import com.zalmelio.market.activity.downloadmanager.TasksManagerModel;

import java.io.File;
import java.util.List;

/** Every download task with its state; a tap pauses a running task and resumes a paused one. */
public class DownLoadActivity extends BaseActivity implements DownLoadListener {

    /**
     * Indexed by status 0 to 3 from TasksManagerModel.
     */
    private static final String[] STATES = {"等待中", "已暂停", "下载中", "下载失败"};

    private DownLoadManager manager;
    private ArrayAdapter<String> adapter;
    /**
     * Kept in the same order as the list rows, so a row position indexes it; refresh replaces both
     * together.
     */
    private List<TasksManagerModel> tasks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        manager = DownLoadService.getDownLoadManager();
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView list = new ListView(this);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TasksManagerModel task = tasks.get(position);
                // Taps on finished tasks do nothing.
                if (isComplete(task)) {
                    return;
                }
                // Waiting (0) and downloading (2) pause; paused (1) resumes; failed (3) has no
                // action here.
                if (task.getStatus() == 0 || task.getStatus() == 2) {
                    manager.stopTask(task.getId());
                } else if (task.getStatus() == 1) {
                    manager.startTask(task.getId());
                }
                // stopTask and startTask save the new status before they return, so rereading the
                // database now shows it.
                refresh();
            }
        });
        setContentView(list);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here also unmutes every task.
        manager.setAllTaskListener(this);
        refresh();
    }

    private void refresh() {
        // Each refresh reads every row from SQLite, so each progress event, up to ten a second per
        // task, costs a full query.
        tasks = DataKeeper.getDataKeeper().getAllDownLoadInfo();
        adapter.clear();
        for (TasksManagerModel task : tasks) {
            adapter.add(task.getDisplayName() + "  " + (isComplete(task) ? "已完成" : STATES[task.getStatus()]));
        }
    }

    private boolean isComplete(TasksManagerModel task) {
        return new File(task.getPath() + ".apk").exists();
    }

    @Override
    public void onStart(TasksManagerModel model) { refresh(); }

    @Override
    public void onProgress(TasksManagerModel model, boolean isChunked) { refresh(); }

    @Override
    public void onStop(TasksManagerModel model, boolean isReusable) { refresh(); }

    @Override
    public void onError(TasksManagerModel model) { refresh(); }

    @Override
    public void onSuccess(TasksManagerModel model) { refresh(); }
}
