/*
 * Shows a grid of downloadable apps, each with an icon, name, publisher, size, rating and a status
 * button whose label doubles as the download state. onBindViewHolder links each AppInfo to its
 * holder and derives a task id from the app url and download path. It picks the label from install
 * state, an apk on disk or the saved task record, and wires the button to download, pause, resume,
 * install or open. It also sets one listener on the shared DownLoadManager that matches tasks to
 * items by the same id and relabels the holder still showing that item. removeListener detaches
 * all manager listeners and runs before the detail screen opens.
 */
package com.zalmelio.market.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmelio.market.activity.MyApplication;
import com.zalmelio.market.activity.bean.AppInfo;
import com.zalmelio.market.activity.downloadmanager.DataKeeper;
import com.zalmelio.market.activity.downloadmanager.DownLoadListener;
import com.zalmelio.market.activity.downloadmanager.DownLoadManager;
import com.zalmelio.market.activity.downloadmanager.DownLoadService;
import com.zalmelio.market.activity.downloadmanager.GenerateIdUtils;
import com.zalmelio.market.activity.downloadmanager.TasksManagerModel;
import com.zalmelio.market.activity.ui.APPDetailActivity;
import com.zalmelio.market.activity.ui.TabMainActivity;
import com.zalmelio.market.activity.utils.DataHelper;
import com.zalmelio.market.activity.utils.FileUtil;
import com.zalmelio.market.activity.utils.Tools;
import com.facebook.drawee.view.SimpleDraweeView;
import com.sjhlx2.vbj.R;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.List;

public class QQShowAdapter extends RecyclerView.Adapter<QQShowAdapter.ViewHolder> {


    /**
     * The list is final and setData changes it in place, so the download callbacks always iterate
     * the items currently shown.
     */
    private final List<AppInfo> beans;
    private final Context context;
    private PackageManager packageManager;
    /**
     * This is the shared manager from DownLoadService. If getting it throws, the exception is
     * printed and the field stays null.
     */
    private DownLoadManager manager;

    public QQShowAdapter(Context context, List<AppInfo> beans) {
        this.context = context;
        this.beans = beans;
        packageManager = context.getPackageManager();
        try {
            manager = DownLoadService.getDownLoadManager();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the list, adds the new items and redraws every row, so the list passed to the
     * constructor must be mutable.
     */
    public void setData(List<AppInfo> list){
        this.beans.clear();
        this.beans.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.show_grid_item, null);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        final AppInfo info = beans.get(position);

        // Links the item to the holder drawing it so download callbacks can find the row. A
        // recycled holder stays linked from its old item too, which is why every callback also
        // compares the holder's id.
        beans.get(position).setObject(holder);

        // The id comes from the url and the target path. The same formula is used in each callback
        // and for the new download task, so all of them agree on it.
        final int id = GenerateIdUtils.generateId(info.getUrl(), TabMainActivity.downloadPath + info.getPackageName());
        holder.update(id, position);
        // One listener covers all tasks. Each callback walks every item, recomputes its id and
        // updates only a holder whose current id still equals that id.
        manager.setAllTaskListener(new DownLoadListener() {

            @Override
            public void onStart(TasksManagerModel tasksManagerModel) {
                // A started task is queued, so its row shows the waiting label, as saved status 0
                // does at bind time.
                Iterator<AppInfo> iterator = beans.iterator();
                while (iterator.hasNext()) {
                    AppInfo info = iterator.next();
                    int localId = GenerateIdUtils.generateId(info.getUrl(), TabMainActivity.downloadPath + info.getPackageName());
                    if (localId == tasksManagerModel.getId()) {
                        ViewHolder mHolder = (ViewHolder) info.getObject();

                        if (mHolder != null && mHolder.id == localId)
                            mHolder.status.setText("等待");
                    }
                }
            }

            @Override
            public void onProgress(TasksManagerModel tasksManagerModel, boolean isChunked) {
                // Progress means the download is running, so the button offers "暂停", matching
                // saved status 2.
                Iterator<AppInfo> iterator = beans.iterator();
                while (iterator.hasNext()) {
                    AppInfo info = iterator.next();
                    int localId = GenerateIdUtils.generateId(info.getUrl(), TabMainActivity.downloadPath + info.getPackageName());
                    if (localId == tasksManagerModel.getId()) {
                        ViewHolder mHolder = (ViewHolder) info.getObject();

                        if (mHolder != null && mHolder.id == localId)
                            mHolder.status.setText("暂停");
                    }
                }
            }

            @Override
            public void onStop(TasksManagerModel tasksManagerModel, boolean isReusable) {
                // A stopped task offers "继续", matching saved status 1, so a click resumes it.
                Iterator<AppInfo> iterator = beans.iterator();
                while (iterator.hasNext()) {
                    AppInfo info = iterator.next();
                    int localId = GenerateIdUtils.generateId(info.getUrl(), TabMainActivity.downloadPath + info.getPackageName());
                    if (localId == tasksManagerModel.getId()) {
                        ViewHolder mHolder = (ViewHolder) info.getObject();

                        if (mHolder != null && mHolder.id == localId)
                            mHolder.status.setText("继续");
                    }
                }
            }

            @Override
            public void onError(TasksManagerModel tasksManagerModel) {
                // On error the row falls back to the plain download label so the user can start
                // again.
                Iterator<AppInfo> iterator = beans.iterator();
                while (iterator.hasNext()) {
                    AppInfo info = iterator.next();
                    int localId = GenerateIdUtils.generateId(info.getUrl(), TabMainActivity.downloadPath + info.getPackageName());
                    if (localId == tasksManagerModel.getId()) {
                        ViewHolder mHolder = (ViewHolder) info.getObject();

                        if (mHolder != null && mHolder.id == localId)
                            mHolder.status.setText("下载");
                    }
                }
            }

            @Override
            public void onSuccess(TasksManagerModel tasksManagerModel) {
                Iterator<AppInfo> iterator = beans.iterator();
                while (iterator.hasNext()) {
                    AppInfo info = iterator.next();
                    int localId = GenerateIdUtils.generateId(info.getUrl(), TabMainActivity.downloadPath + info.getPackageName());
                    if (localId == tasksManagerModel.getId()) {
                        ViewHolder mHolder = (ViewHolder) info.getObject();
                        if (mHolder != null && mHolder.id == localId) {
                            // After success the row shows open if the app is installed, or install
                            // if the apk file exists. Otherwise the label is left unchanged.
                            if (iSInstall(info.getPackageName())) {
                                //安装了，
                                mHolder.status.setText("打开");
                            } else if (new File(TabMainActivity.downloadPath + info.getPackageName() + ".apk").exists()) {
                                //文件存在
                                mHolder.status.setText("安装");
                            }
                        }
                        // The finished task's listener is removed from the manager whether or not
                        // a visible holder was updated.
                        manager.removeDownLoadListener(localId);
                    }
                }
            }
        });


        holder.tv_name.setText(info.getDisplayName());
        holder.iv_image.setImageURI(Uri.parse(info.getIcon()));
        // Opens the detail screen for this app id, then clears all manager listeners.
        holder.la_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, APPDetailActivity.class);
                intent.putExtra("id", info.getId());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
                removeListener();
            }
        });

        holder.tv_publisher.setText(info.getPublisherName());
        Log.i("hehe", info.getApkSize() + "......position" + position);
        // A size of zero or less leaves the size text untouched.
        if (info.getApkSize() > 0)
            holder.tv_size.setText((getFormatSize(info.getApkSize())));
        // A step of 0.5 lets a score such as 3.5 show as three and a half stars.
        holder.ratingBar.setStepSize(0.5f);
        holder.ratingBar.setRating((float) info.getRatingScore());

        //初始化状态（优先，未安装，已安装）
        TasksManagerModel model = DataKeeper.getDataKeeper().getDownLoadInfo(id);
        // A saved record whose version differs from the listed one is stale. Its files and record
        // are dropped and model is cleared, so the label is chosen as if nothing had been
        // downloaded.
        if (model != null && info.getVersionName() != null && !TextUtils.equals(model.getVersionName(), info.getVersionName())) {
            // The paths are built from the stored package name, so files are deleted only when
            // that name is a single path component.
            if (isPlainFileName(model.getPackageName())) {
                FileUtil.deleteFile(TabMainActivity.downloadPath + model.getPackageName() + ".apk");//如果版本号不同之前的app就没用了
                FileUtil.deleteFile(TabMainActivity.downloadPath + model.getPackageName());           //如果版本号不同之前的app就没用了
            }
            DataKeeper.getDataKeeper().deleteDownLoadInfo(id);
            manager.removeDownLoadListener(id);
            model = null;
        }
        // Labels are checked in this order: installed, apk present, then saved status 0, 2 and 1,
        // else download. An installed app shows open even when a task record remains.
        if (iSInstall(info.getPackageName())) {
            //安装了
            holder.status.setText("打开");
        } else if (new File(TabMainActivity.downloadPath + info.getPackageName() + ".apk").exists()) {
            //文件存在
            holder.status.setText("安装");
        } else if (model != null && model.getStatus() == 0) {
            holder.status.setText("等待");
        } else if (model != null && model.getStatus() == 2) {
            //正在下载中
            holder.status.setText("暂停");
        } else if (model != null && model.getStatus() == 1) {
            holder.status.setText("继续");
        } else {
            //什么都没有
            holder.status.setText("下载");
        }

        holder.status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button's text is the only state read here. Each branch acts and then sets
                // the next label itself; for example, "暂停" calls stopTask and switches to "继续".
                String text = holder.status.getText().toString().trim();
                if ("打开".equals(text))
                    Tools.startApp(context, info.getPackageName());
                else if ("安装".equals(text)) {
                    // The apk path comes from the package name, so installing needs it to be a
                    // single path component.
                    if (isPlainFileName(info.getPackageName()))
                        installApk(TabMainActivity.downloadPath + info.getPackageName() + ".apk");
                }
                else if ("等待".equals(text)) {
                } else if ("暂停".equals(text)) {
                    manager.stopTask(id);
                    holder.status.setText("继续");

                } else if ("继续".equals(text)) {
                    manager.startTask(id);
                    holder.status.setText("暂停");
                } else if ("下载".equals(text) && isPlainFileName(info.getPackageName())) {

                    // Resolving the download url runs on a background thread. If it fails, the
                    // error is printed and the app's existing download url, if set, is used
                    // instead.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String downloadUrl = null;
                            try {
                                downloadUrl = DataHelper.getInstance().getDownloadUrl(MyApplication.appContext,
                                        info.getUrl(), info.getId(), info.getPackageName());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (!TextUtils.isEmpty(downloadUrl)) {
                                info.setDownloadUrl(downloadUrl);
                            }

                            // Builds a new task record with status 0, the same id as at bind time,
                            // and a path of downloadPath plus the package name.
                            final TasksManagerModel finalModel = new TasksManagerModel();
                            if (!TextUtils.isEmpty(info.getDownloadUrl()))
                                finalModel.setDownloadUrl(info.getDownloadUrl());
                            finalModel.setUrl(info.getUrl());
                            finalModel.setId(GenerateIdUtils.generateId(info.getUrl(), TabMainActivity.downloadPath + info.getPackageName()));
                            finalModel.setAppId(info.getId());
                            finalModel.setDisplayName(info.getDisplayName());
                            finalModel.setPackageName(info.getPackageName());
                            finalModel.setPath(TabMainActivity.downloadPath + info.getPackageName());
                            finalModel.setVersionName(info.getVersionName());
                            finalModel.setIcon(info.getIcon());
                            finalModel.setApkSize("" + info.getApkSize());
                            finalModel.setIsOnDownloading(0);
                            finalModel.setStatus(0);

                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The task is added and the row relabelled on the UI thread.
                                    // The cast above requires the adapter's context to be an
                                    // Activity.
                                    manager.addTask(finalModel);
                                    holder.status.setText("等待");
                                }
                            });
                        }
                    }).start();
                }
            }
        });

    }

    /**
     * Returns true only for a non-empty name without a slash, backslash or platform separator that
     * is not "." or "..". For example, com.example.app passes, while ../x and null fail.
     */
    private boolean isPlainFileName(String name) {
        return name != null && name.length() > 0
                && name.indexOf('/') < 0 && name.indexOf('\\') < 0
                && name.indexOf(File.separatorChar) < 0
                && !".".equals(name) && !"..".equals(name);
    }

    /**
     * Reports installed unless getPackageInfo throws NameNotFoundException, and each miss prints
     * its stack trace.
     */
    public boolean iSInstall(String packageName) {
        boolean installed = true;
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            installed = false;
        }
        return installed;
    }

    @Override
    public int getItemCount() {
        return beans == null ? 0 : beans.size();
    }

    /**
     * Clears every listener on the shared manager. Labels then stop following downloads until a
     * row is bound again and sets a new listener.
     */
    public void removeListener() {
        manager.removeAllDownLoadListener();
    }

    /**
     * 安装应用
     *
     * @param location
     */
    private void installApk(String location) {

        File apkfile = new File(location);
        // 通过Intent安装APK文件
        Intent intent = new Intent();
        // NEW_TASK lets the installer start from a context that is not an Activity. The apk is
        // passed as a file Uri with the package-archive MIME type.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apkfile),
                "application/vnd.android.package-archive");
        context.startActivity(intent);

    }


    /**
     * Converts bytes to megabytes with two decimals, where 1048576 is 1024×1024. For example,
     * 5242880 gives "5.00M" and 1572864 gives "1.50M".
     */
    private String getFormatSize(long byteLong) {
        double megaByte = byteLong / 1048576.0;
        DecimalFormat format = new DecimalFormat("0.00");
        return format.format(megaByte) + "M";
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private RatingBar ratingBar;
        private SimpleDraweeView iv_image;
        private TextView tv_name, tv_publisher, tv_size, status;
        private RelativeLayout la_content;
        /**
         * id is the task id of the item last bound. Callbacks compare it to tell whether this
         * holder still shows that item.
         */
        private int id, position;

        public void update(int id, int position) {
            this.id = id;
            this.position = position;
        }

        public ViewHolder(View view) {
            super(view);
            la_content = view.findViewById(R.id.la_content);
            iv_image = view.findViewById(R.id.iv_image);
            tv_name = view.findViewById(R.id.tv_name);
            tv_publisher = view.findViewById(R.id.tv_publisher);
            tv_size = view.findViewById(R.id.tv_size);
            ratingBar = view.findViewById(R.id.rating);
            status = view.findViewById(R.id.status);
        }

    }

}
