/*
 * Shows the details of one app, looked up by id or package name, and drives one button that
 * downloads, installs or opens it. onCreate runs initConfig, initView, initData and initClick in
 * that order. initData fetches the record on a background pool, then on the UI thread fills the
 * views, calls initText and attaches a download listener. The install button's label is the shared
 * state: initText, the download listener, the package broadcast receiver and the click handler all
 * set it, and the click handler reads it back to decide whether to pause, resume or queue a
 * download. Until the record loads, the scroll view is hidden and both action buttons are
 * disabled.
 */
package com.zalmelio.market.activity.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageSwitcher;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.zalmelio.market.activity.base.BaseActivity;
import com.zalmelio.market.activity.bean.AppDetail;
import com.zalmelio.market.activity.downloadmanager.DataKeeper;
import com.zalmelio.market.activity.downloadmanager.DownLoadListener;
import com.zalmelio.market.activity.downloadmanager.DownLoadManager;
import com.zalmelio.market.activity.downloadmanager.DownLoadService;
import com.zalmelio.market.activity.downloadmanager.GenerateIdUtils;
import com.zalmelio.market.activity.downloadmanager.TasksManagerModel;
import com.zalmelio.market.activity.utils.DataHelper;
import com.zalmelio.market.activity.utils.FileUtil;
import com.zalmelio.market.activity.utils.Tools;
import com.facebook.drawee.view.SimpleDraweeView;
import com.sjhlx2.vbj.R;
import com.yingyongduoduo.ad.ADControl;

import java.io.File;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import jaydenxiao.com.expandabletextview.ExpandableTextView;

public class APPDetailActivity extends BaseActivity {


    private Activity context;
    private DownLoadManager manager;
    private LinearLayout la_down, la_search, la_back;
    private SimpleDraweeView img_appicon;
    private ExpandableTextView tv_appintroduction;
    private TextView tv_appname, tv_appsize, tv_apppublisher, et_search, updateTime, version;
    private ADControl adControl;
    private RatingBar ratingBar;
    private Button btn_install, btn_otherStore;
    private TextView content, same_publisher, relate_app;
    private LinearLayout mLinearLayout, contentLayout;
    private Display display;
    private ImageSwitcher mImageSwitcher;
    private LinearLayout adLinearLayout;
    private ScrollView scrollView;
    private LinearLayout load_layout;
    /**
     * Pool for the detail lookup: 3 core threads, up to 5 threads, idle extra threads end after 1
     * second, and at most 128 queued jobs. onDestroy shuts it down.
     */
    private ThreadPoolExecutor executorService = new ThreadPoolExecutor(3, 5, 1, TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>(128));

    /**
     * Stays null until the background fetch succeeds; the package receiver and onResume check it
     * before touching the views.
     */
    private AppDetail detail = null;
    /**
     * App id taken from the "id" extra when the activity is not started from a data URI; stays
     * empty otherwise.
     */
    private String id = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_appdetail);
        context = this;
        initConfig();
        initView();
        initData();
        initClick();
    }

    /**
     * Creates the cache folder under external storage. mkdir makes only the last folder level, and
     * its result is not checked, so later file checks simply find nothing if creation failed.
     */
    private void initConfig() {
        adControl = new ADControl();
        downloadPath = Environment.getExternalStorageDirectory() + "/download_cache/";
        File file = new File(downloadPath);
        if (!file.exists()) {
            file.mkdir();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The null check keeps the receiver from being registered twice across repeated onStart
        // calls; it is unregistered only in onDestroy.
        if (installedReceiver == null) {
            installedReceiver = new MyInstalledReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            filter.addDataScheme("package");
            registerReceiver(installedReceiver, filter);
        }
    }


    private TasksManagerModel task;
    private MyInstalledReceiver installedReceiver;

    /**
     * Keeps the install button in step with installs and removals made outside this screen, but
     * only for the package on show.
     */
    class MyInstalledReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive before the detail has loaded are ignored.
            if (detail == null) {
                return;
            }
            // substring(8) strips the "package:" prefix of the data string
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED) &&
                    intent.getDataString().substring(8).equals(detail.getPackageName())) {
                btn_install.setText("打开");
            }
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED) &&
                    intent.getDataString().substring(8).equals(detail.getPackageName())) {
                btn_install.setText("下载");
            }
        }
    }


    /**
     * Ends the screen with a "can't get this app's info" toast. It posts to the UI thread, so it
     * can be called from the worker thread.
     */
    private void exit() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoadDialog();
                // A non-empty packageName means the screen was opened from a data URI, so the main
                // tab activity is started before this one finishes.
                if (packageName != null && !"".equals(packageName)) {
                    Intent intent = new Intent(context, TabMainActivity.class);
                    context.startActivity(intent);
                }
                Toast.makeText(context, "暂时无法获取该应用信息", Toast.LENGTH_LONG).show();
                context.finish();
            }
        });
    }


    /**
     * Filled from the "id" query parameter of the launching URI; for example, a URI ending in
     * "?id=com.example.app" gives "com.example.app".
     */
    private String packageName = "";

    private void initData() {
        showLoadDialog();
        if (getIntent().getData() != null) {
            packageName = getIntent().getData().getQueryParameter("id");
            // "".endsWith(packageName) is true only when packageName is empty, so both a missing
            // and an empty parameter end the screen here.
            if (packageName == null || "".endsWith(packageName)) {
                exit();
                return;
            }
        } else {
            id = getIntent().hasExtra("id") ? getIntent().getStringExtra("id") : "";
        }
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // With no package name, the id is first looked up as an app id; if that finds
                    // nothing or a record without a display name, the same id is tried again as a
                    // package name.
                    if (packageName == null || "".endsWith(packageName)) {
                        detail = DataHelper.getInstance().getAppDetail(context, id);
                        if (detail == null || (detail != null && detail.getDisplayName() == null)) {
                            detail = DataHelper.getInstance().getAppDetailByPackageName(context, id);
                        }
                    } else {
                        detail = DataHelper.getInstance().getAppDetailByPackageName(context, packageName);
                    }
                    // A record with an empty display name counts as not found. A null detail
                    // throws here and is handled by the catch below, which also ends the screen.
                    if (detail.getDisplayName() == null || "".equals(detail.getDisplayName())) {
                        exit();
                        return;
                    }
                    // Every view change after the fetch happens here on the UI thread, since the
                    // fetch itself ran on the pool.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoadDialog();
                            scrollView.setVisibility(View.VISIBLE);
                            load_layout.setVisibility(View.VISIBLE);
                            et_search.setText(detail.getDisplayName());
                            img_appicon.setImageURI(Uri.parse(detail.getIcon()));
                            tv_appname.setText(detail.getDisplayName());
                            DecimalFormat df = new DecimalFormat("0.00");
                            // Converts bytes to megabytes with two decimals; for example, 5242880
                            // bytes gives "5.00M".
                            tv_appsize.setText(df.format(detail.getApkSize() / (1024.0 * 1024.0)) + "M");
                            tv_apppublisher.setText(detail.getPublisherName());
                            // Ratings are shown in half-star steps.
                            ratingBar.setStepSize(0.5f);
                            ratingBar.setRating((float) detail.getRatingScore());
                            tv_appintroduction.setText("应用介绍:\r\n" + detail.getIntroduction());

                            updateTime.setText("更新日期:" + timeslashData("" + detail.getUpdateTime()));
                            version.setText("更新版本" + detail.getVersionName());

                            btn_install.setEnabled(true);
                            btn_otherStore.setEnabled(true);
                            initText();

                            contentLayout.setVisibility(View.VISIBLE);
                            // The large switcher starts on the first screenshot; the empty check
                            // avoids get(0) on an empty list.
                            if (!detail.getScreenshot().isEmpty()) {
                                mImageSwitcher.setImageURI(Uri.parse(detail.getScreenshot().get(0)));
                            }
                            // One thumbnail per screenshot is added to the strip; getView sizes
                            // each one and opens the full viewer on click.
                            for (int i = 0; i < detail.getScreenshot().size(); i++) {
                                mLinearLayout.addView(getView(i));
                            }
                            // The manager reports events for every task, so each callback first
                            // compares the task id with this app's id and ignores the others.
                            manager.setAllTaskListener(new DownLoadListener() {
                                // Same formula as in initText and the install click handler
                                // (download URL plus TabMainActivity.downloadPath and package
                                // name), so all three refer to the same task.
                                final int id = GenerateIdUtils.generateId(detail.getUrl(), TabMainActivity.downloadPath + detail.getPackageName());

                                @Override
                                public void onStart(TasksManagerModel model) {
                                    if (id != model.getId()) {
                                        return;
                                    }
                                    btn_install.setText("等待");
                                }

                                @Override
                                public void onProgress(TasksManagerModel model, boolean isChunked) {
                                    if (id != model.getId()) {
                                        return;
                                    }
                                    btn_install.setText("暂停");
                                }

                                @Override
                                public void onError(TasksManagerModel model) {
                                    if (id != model.getId()) {
                                        return;
                                    }

                                    btn_install.setText("下载");
                                }

                                @Override
                                public void onStop(TasksManagerModel model, boolean isReusable) {
                                    if (id != model.getId()) {
                                        return;
                                    }
                                    btn_install.setText("继续");
                                }

                                @Override
                                public void onSuccess(TasksManagerModel model) {
                                    if (id != model.getId()) {
                                        return;
                                    }
                                    // After a download ends, "open" wins over "install" if the
                                    // package is already present; if neither check passes, the
                                    // label is left unchanged.
                                    if (Tools.ISInstall(detail.getPackageName(), context)) {
                                        btn_install.setText("打开");
                                    } else if (new File(downloadPath + detail.getPackageName() + ".apk").exists()) {
                                        btn_install.setText("安装");
                                    }
                                }
                            });
                        }
                    });
                } catch (Exception e) {
                    // Any exception while fetching or filling the views ends the screen through
                    // exit().
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            exit();
                        }
                    });
                }
            }
        });
    }

    /**
     * Sets the install button label from the device and the stored task, in priority order:
     * installed app, then a finished APK file, then the saved task status, then plain "download".
     */
    private void initText() {
        //首先这里去数据库里侧是否有下载任务，如果存在，则直接获得状态
        int id = GenerateIdUtils.generateId(detail.getUrl(), TabMainActivity.downloadPath + detail.getPackageName());
        TasksManagerModel model = DataKeeper.getDataKeeper().getDownLoadInfo(id);
        // A stored task for an older or different version is thrown away with its files, so the
        // button offers a fresh download rather than resuming a stale one.
        if (model != null && !TextUtils.equals(model.getVersionName(), detail.getVersionName())) {
            FileUtil.deleteFile(TabMainActivity.downloadPath + model.getPackageName() + ".apk");
            FileUtil.deleteFile(TabMainActivity.downloadPath + model.getPackageName());
            DataKeeper.getDataKeeper().deleteDownLoadInfo(id);
            model = null;
        }
        if (Tools.ISInstall(detail.getPackageName(), context)) {
            btn_install.setText("打开");
        } else if (new File(downloadPath + detail.getPackageName() + ".apk").exists()) {
            btn_install.setText("安装");
        } else {
            if (model != null) {
                // Status 0 shows "wait", 3 shows "download", 1 shows "continue" and 2 shows
                // "pause"; any other value leaves the label as it was.
                if (model.getStatus() == 0) {
                    btn_install.setText("等待");
                } else if (model.getStatus() == 3) {
                    btn_install.setText("下载");
                } else if (model.getStatus() == 1) {
                    btn_install.setText("继续");
                } else if (model.getStatus() == 2) {
                    btn_install.setText("暂停");
                }
            } else {
                btn_install.setText("下载");
            }
        }
    }


    /**
     * Builds one screenshot thumbnail for the horizontal strip.
     */
    private View getView(final int i) {
        SimpleDraweeView v = new SimpleDraweeView(this);
        // Each thumbnail is a third of the display in both directions; on a 1080x1920 display that
        // is 360x640.
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(display.getWidth() / 3, display.getHeight() / 3);
        params.leftMargin = 15;
        // Every thumbnail gets a 15 px left margin, and only the last one also gets a right
        // margin, so the strip has equal padding at both ends.
        if (i == detail.getScreenshot().size() - 1) {
            params.rightMargin = 15;
        }
        v.setLayoutParams(params);
        v.setImageURI(Uri.parse(detail.getScreenshot().get(i)));
        // The view id is the screenshot index, which is also the position sent to the viewer.
        v.setId(i);
        v.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(APPDetailActivity.this, ShowImageActivity.class);
                intent.putExtra("position", i);
                // The whole screenshot list is sent along with the tapped index so the viewer can
                // page through all of them.
                intent.putExtra("uri", (Serializable) detail.getScreenshot());
                startActivity(intent);
                overridePendingTransition(R.anim.activity_zoom_open, 0);

            }
        });
        return v;
    }

    private void initView() {
        try {
            // If getting the manager throws, manager stays null, and the later calls on it in
            // initData and onDestroy would fail.
            manager = DownLoadService.getDownLoadManager();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        adLinearLayout = findViewById(R.id.adLinearLayout);
        display = getWindowManager().getDefaultDisplay();
        la_down = findViewById(R.id.la_down);
        la_back = findViewById(R.id.la_back);
        la_search = findViewById(R.id.la_search);
        et_search = findViewById(R.id.et_search);
        img_appicon = findViewById(R.id.img_appicon);
        tv_appname = findViewById(R.id.tv_appname);
        tv_appsize = findViewById(R.id.tv_size);
        tv_apppublisher = findViewById(R.id.tv_publisher);
        ratingBar = findViewById(R.id.rating);
        tv_appintroduction = findViewById(R.id.etv_right);
        updateTime = findViewById(R.id.update_time);
        version = findViewById(R.id.version);
        btn_install = findViewById(R.id.btn_install);
        // Both action buttons start disabled because their click handlers read detail, which is
        // still null here; initData enables them after loading.
        btn_install.setEnabled(false);
        btn_otherStore = findViewById(R.id.btn_otherStore);
        btn_otherStore.setEnabled(false);
        content = findViewById(R.id.content);
        same_publisher = findViewById(R.id.same_publisher);
        relate_app = findViewById(R.id.relate_app);
        contentLayout = findViewById(R.id.content_layout);
        contentLayout.setVisibility(View.GONE);
        mImageSwitcher = findViewById(R.id.image_switcher);
        mLinearLayout = findViewById(R.id.linear_layout);

        // The switcher needs a factory to make its two child views; SimpleDraweeView is used so
        // setImageURI can load remote images.
        mImageSwitcher.setFactory(new ViewSwitcher.ViewFactory() {

            @Override
            public View makeView() {
                return new SimpleDraweeView(APPDetailActivity.this);
            }
        });

        mImageSwitcher.setInAnimation(this, android.R.anim.fade_in);
        mImageSwitcher.setOutAnimation(this, android.R.anim.fade_out);

        scrollView = findViewById(R.id.scrollview);
        load_layout = findViewById(R.id.upload_layout);

        // Content stays hidden until initData has filled it, so empty fields never show.
        scrollView.setVisibility(View.GONE);
        load_layout.setVisibility(View.GONE);
    }

    private void initClick() {
        la_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        la_search.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SearchActivity.class);
                startActivity(intent);
            }
        });
        la_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(APPDetailActivity.this,
                        DownLoadActivity.class);
                startActivity(intent);
            }
        });

        btn_install.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Task id built the same way as in initText, so pause and resume reach the task
                // that initText read its status from.
                final int id = GenerateIdUtils.generateId(detail.getUrl(), TabMainActivity.downloadPath + detail.getPackageName());
                // The checks run in the same priority order as initText: open the installed app,
                // otherwise install a downloaded APK, and only then act on the download label.
                if (Tools.ISInstall(detail.getPackageName(), context)) {
                    Tools.startApp(context, detail.getPackageName());
                } else if (new File(downloadPath + detail.getPackageName() + ".apk").exists()) {
                    installApk(downloadPath + detail.getPackageName() + ".apk");
                } else if ("暂停".equals(btn_install.getText().toString().trim())) {
                    manager.stopTask(id);
                    btn_install.setText("继续");
                } else if ("继续".equals(btn_install.getText().toString().trim())) {
                    manager.startTask(id);
                    btn_install.setText("暂停");
                } else if ("等待".equals(btn_install.getText().toString().trim())) {
                    // already queued, nothing to do
                } else {
                    // Any other label ("download", or none of the known ones) queues a new task
                    // filled from the detail record.
                    task = new TasksManagerModel();
                    task.setId(id);
                    task.setAppId(detail.getId());
                    task.setDisplayName(detail.getDisplayName());
                    task.setChangeLog(detail.getChangeLog());
                    task.setPackageName(detail.getPackageName());
                    task.setUrl(detail.getUrl());
                    task.setDownloadUrl(detail.getDownloadUrl());
                    task.setPath(downloadPath + detail.getPackageName());
                    task.setVersionName(detail.getVersionName());
                    task.setIcon(detail.getIcon());
                    task.setApkSize("" + detail.getApkSize());
                    // Status 0 is the value initText shows as "wait", so returning to the screen
                    // keeps the button consistent while the task is queued.
                    task.setStatus(0);
                    task.setIsOnDownloading(0);
                    manager.addTask(task);
                }
            }
        });

        btn_otherStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Uri uri = Uri.parse("market://details?id=" + detail.getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(context, "异常", Toast.LENGTH_SHORT).show();
                }

            }
        });

        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Each secondary page gets the whole detail record as an extra; detail may still
                // be null if tapped before loading finishes.
                startActivity(new Intent(APPDetailActivity.this, ContentActivity.class)
                        .putExtra("detail", detail));
            }
        });

        same_publisher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                startActivity(new Intent(APPDetailActivity.this, SameDevActivity.class)
                        .putExtra("detail", detail));
            }
        });

        relate_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                startActivity(new Intent(APPDetailActivity.this, RelateActivity.class)
                        .putExtra("detail", detail));
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner ad is refreshed on every resume.
        adControl.addAd(adLinearLayout, this);
        // The score prompt runs at most once every 120000 ms (two minutes), counted from the last
        // time it ran.
        if (System.currentTimeMillis() - time > 120000L) {
            time = System.currentTimeMillis();
            adControl.homeGet5Score(this);
        }
        // After the first load, each resume recomputes the label, for example after returning from
        // the system installer.
        if (detail == null) {
            return;
        }
        initText();
    }

    @Override
    public void onDestroy() {
        // Undoes the setup in the reverse order: the package receiver, the download listeners,
        // then the fetch pool.
        if (installedReceiver != null) {
            unregisterReceiver(installedReceiver);
        }
        // Removes the listeners so the download manager no longer calls into a destroyed screen.
        manager.removeAllDownLoadListener();
        executorService.shutdown();
        super.onDestroy();
    }


    /**
     * Set in initConfig; the APK file checks and new task paths use this folder.
     */
    String downloadPath = "";

    /**
     * Formats a millisecond timestamp given as a decimal string as year/month/day in the device
     * time zone; a non-numeric string throws NumberFormatException.
     */
    @SuppressLint("SimpleDateFormat")
    private String timeslashData(String s) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
        long millis = Long.valueOf(s);
        return simpleDateFormat.format(new Date(millis));
    }


    /**
     * Opens the system package installer on the APK at path, using a file URI and the Android
     * package archive MIME type.
     */
    private void installApk(String path) {
        Intent intent = new Intent();
        File file = new File(path);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file),
                "application/vnd.android.package-archive");
        startActivity(intent);
    }

}
