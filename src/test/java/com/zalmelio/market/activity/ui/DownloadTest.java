/*
 * Follows downloads from their start to install or open, with Market.start called before each
 * test, and checks the label the page or grid shows on the download control at each stage. Some
 * tests build a TasksManagerModel by hand and either pass it to DownLoadService's manager or save
 * it through DataKeeper, then check how screens treat that record. Files are written under
 * TabMainActivity.downloadPath, named by package name or path, and a finished download is checked
 * at the same path with ".apk" appended.
 */
package com.zalmelio.market.activity.ui;

import static com.zalmelio.market.activity.Market.waitFor;
import static com.zalmelio.market.activity.ui.AppDetailTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.sjhlx2.vbj.R;
import com.zalmelio.market.activity.Market;
import com.zalmelio.market.activity.downloadmanager.DataKeeper;
import com.zalmelio.market.activity.downloadmanager.DownLoadService;
import com.zalmelio.market.activity.downloadmanager.GenerateIdUtils;
import com.zalmelio.market.activity.downloadmanager.TasksManagerModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /**
     * Tasks built by hand take this prefix plus an app id as their URL.
     */
    private static final String URL = "http://127.0.0.1:8765/download?id=";

    @Before
    public void setUp() throws Exception {
        Market.start();
    }

    @Test
    public void appPageDownloadsPausesResumesAndInstalls() throws Exception {
        TextView button = open("1004").findViewById(R.id.btn_install);
        button.performClick();
        // Running just one main-looper task lets the test see the "等待" label before the download
        // reports progress and turns it into "暂停".
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals("等待", button.getText());
        waitFor(() -> "暂停".equals(button.getText()));
        button.performClick();
        assertEquals("继续", button.getText());
        // While downloading, the file has no extension; the finished file is checked later at this
        // path plus ".apk".
        File file = new File(TabMainActivity.downloadPath + "com.example.weather");
        // Two lengths taken 300 ms apart on the paused file must be equal and above zero: bytes
        // arrived before the pause and none after it.
        Thread.sleep(100);
        long paused = file.length();
        Thread.sleep(300);
        assertTrue(paused > 0 && paused == file.length());
        button.performClick();
        waitFor(() -> "安装".equals(button.getText()));
        // 2097152 bytes is 2 × 1024 × 1024, the full size expected for app 1004.
        assertEquals(2097152, new File(file + ".apk").length());
        button.performClick();
        // Install must start an ACTION_VIEW intent that has the package-archive type and a file
        // URI of the finished .apk.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Uri.fromFile(new File(file + ".apk")), install.getData());
    }

    @Test
    public void installedAppOpens() throws Exception {
        TextView button = open("1002").findViewById(R.id.btn_install);
        // Broadcasting com.example.calendar as added, then idling the main looper to deliver the
        // broadcast, must turn the open page's label to "打开".
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.calendar")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("打开", button.getText());

        ComponentName launcher = new ComponentName("com.example.calendar", "com.example.calendar.Main");
        // The second page is opened only after the package manager has an activity with a
        // MAIN/LAUNCHER filter for the package. Clicking its button must then start exactly that
        // component.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(launcher, filter);
        TextView reopened = open("1002").findViewById(R.id.btn_install);
        assertEquals("打开", reopened.getText());
        reopened.performClick();
        assertEquals(launcher, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent());
    }

    @Test
    public void gridItemDownloadsToInstall() throws Exception {
        RecyclerView apps = Robolectric.buildActivity(TabMainActivity.class).setup().get().findViewById(R.id.rv_apps);
        // Index 2 of the four grid items is 极速计算器 (com.example.calc), whose finished file is
        // expected to be 524288 bytes, that is 512 × 1024.
        waitFor(() -> apps.getChildCount() == 4);
        TextView status = apps.getChildAt(2).findViewById(R.id.status);
        status.performClick();
        waitFor(() -> "暂停".equals(status.getText()));
        status.performClick();
        assertEquals("继续", status.getText());
        status.performClick();
        waitFor(() -> "安装".equals(status.getText()));
        assertEquals(524288, new File(TabMainActivity.downloadPath + "com.example.calc.apk").length());
    }

    @Test
    public void aMissingFileFailsAndShowsDownload() throws Exception {
        TasksManagerModel task = new TasksManagerModel();
        // The id comes from the same URL and path pair as the 1003 download, so the 1003 page can
        // find this record. Its downloadUrl uses id 0, which the test treats as an app with no
        // file.
        task.setId(GenerateIdUtils.generateId(URL + "1003", TabMainActivity.downloadPath + "com.example.calc"));
        task.setUrl(URL + "1003");
        task.setDownloadUrl(URL + "0");
        task.setPath(TabMainActivity.downloadPath + "com.example.calc");
        task.setVersionName("5.0");
        DownLoadService.getDownLoadManager().addTask(task);
        waitFor(() -> DataKeeper.getDataKeeper().getDownLoadInfo(task.getId()).getStatus() == 3);
        // After the task reaches status 3, the page for 1003 must still offer "下载".
        assertEquals("下载", ((TextView) open("1003").findViewById(R.id.btn_install)).getText());
    }

    @Test
    public void aTaskSavedWithoutAVersionIsDropped() throws Exception {
        TasksManagerModel task = new TasksManagerModel();
        task.setId(GenerateIdUtils.generateId(URL + "1003", TabMainActivity.downloadPath + "com.example.calc"));
        // The record has the 1003 id and status 1 but no URL, path or version. Opening 1003 must
        // show "下载" rather than any state taken from that record.
        task.setStatus(1);
        DataKeeper.getDataKeeper().saveDownLoadInfo(task);
        assertEquals("下载", ((TextView) open("1003").findViewById(R.id.btn_install)).getText());
        // The record is saved again before the home grid is built, so the grid meets it too and
        // must show "下载" on its third item.
        DataKeeper.getDataKeeper().saveDownLoadInfo(task);
        RecyclerView apps = Robolectric.buildActivity(TabMainActivity.class).setup().get().findViewById(R.id.rv_apps);
        waitFor(() -> apps.getChildCount() == 4);
        assertEquals("下载", ((TextView) apps.getChildAt(2).findViewById(R.id.status)).getText());
    }

    @Test
    public void downloadManagerListsPausesAndResumesTasks() throws Exception {
        TasksManagerModel task = new TasksManagerModel();
        // A fixed id lets startTask find the same task again after the restart.
        task.setId(7);
        task.setDisplayName("天气早知道");
        task.setUrl(URL + "1004");
        task.setPath(TabMainActivity.downloadPath + "weather");
        // The list's items are plain strings: the display name, two spaces, then a state word.
        ListView list = (ListView) Market.content(Robolectric.buildActivity(DownLoadActivity.class).setup().get());
        DownLoadService.getDownLoadManager().addTask(task);
        waitFor(() -> "天气早知道  下载中".equals(list.getAdapter().getItem(0)));
        // Clicking the first row must pause the task.
        list.performItemClick(null, 0, 0);
        assertEquals("天气早知道  已暂停", list.getAdapter().getItem(0));

        Market.start(); // a restart: the paused task resumes from the database and from the bytes on disk
        // The server answers a Range request with 206 from the requested offset, so the resumed
        // task can continue from the bytes on disk until weather.apk reaches 2097152 bytes.
        DownLoadService.getDownLoadManager().startTask(7);
        waitFor(() -> new File(TabMainActivity.downloadPath + "weather.apk").length() == 2097152);
    }
}
