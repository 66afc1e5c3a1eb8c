/*
 * Lists downloadable Resource documents with a type icon, title, size, a round progress bar and a
 * download-state icon. It drives their downloads through ResourceDownloader while CourseDao stores
 * each resource's status and progress. getView registers each row's progress views in maps shared
 * through MyApplication and keyed by resource id, so a ResourceCallBack can update whichever row
 * currently shows its resource. Tapping the progress area toggles or deletes a download through
 * handleItemAction, and tapping the text area opens a finished file in a viewer. After a download
 * succeeds, fails or is cancelled, the next pending record is started only while
 * countDownloadingResources reports fewer than one.
 */
package com.callerix.cloudclassroom_nxwy.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.callerix.cloudclassroom_nxwy.MyApplication;
import com.callerix.cloudclassroom_nxwy.R;
import com.callerix.cloudclassroom_nxwy.bean.Download_resource;
import com.callerix.cloudclassroom_nxwy.bean.Resource;
import com.callerix.cloudclassroom_nxwy.database.CourseDao;
import com.callerix.cloudclassroom_nxwy.download.DownloadService;
import com.callerix.cloudclassroom_nxwy.download.ResourceDownloader;
import com.callerix.cloudclassroom_nxwy.tools.AlertUtils;
import com.callerix.cloudclassroom_nxwy.tools.BitmapHelper;
import com.callerix.cloudclassroom_nxwy.tools.FileUtils;
import com.callerix.cloudclassroom_nxwy.tools.NetworkClient;
import com.callerix.cloudclassroom_nxwy.ui.PDFActivity;
import com.callerix.cloudclassroom_nxwy.view.RoundProgressBar;
import com.callerix.cloudclassroom_nxwy.ui.MuPDFActivity;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class DownloadAdapter extends BaseAdapter {

    private List<Resource> resources;
    private Activity activity;

    private CourseDao database;
    private BitmapUtils bitmapUtils;
    //缓存RoundProgressBar,当对相应的课程下载时，更改它的进度视图
    private Map<String, RoundProgressBar> progressBars;
    //缓存ImageView,当对相应的课程下载时，更改它的进度图标
    private Map<String, ImageView> iconViews;
    /**
     * Static and reassigned from MyApplication by the constructor, so all instances share one map
     * from resource id to the HTTP handler that toggleDownload cancels.
     */
    public static Map<String, HttpHandler<File>> downloadTasks;
    private NetworkClient networkHelper;
    private ResourceDownloader downloadService;

    //正在加载状态
    int STATE_LOADING = 1;
    //暂停状态
    int STATE_PAUSED = 2;
    //未下载状态
    int STATE_NONE = 0;
    //已完成状态
    int STATE_FINISHED = 3;
    /**
     * When true, deleting a finished download keeps its row and only resets its state; when false,
     * the row is also removed from the list.
     */
    protected boolean keepOnDelete = true;

    public DownloadAdapter(Activity activity, List<Resource> resources) {
        this.activity = activity;
        this.resources = resources;
        this.database = CourseDao.getInstance(activity);
        //设置资源图片显示的配置
        this.bitmapUtils = BitmapHelper.getBitmapUtils(activity);
        this.bitmapUtils.configDefaultLoadFailedImage(R.drawable.course_bg_g);
        this.bitmapUtils.configDefaultLoadingImage(R.drawable.course_bg_g);

        // These maps come from MyApplication, so entries written by one adapter instance are seen
        // by any other and by callbacks that outlive it.
        this.progressBars = MyApplication.progressBars;
        this.iconViews = MyApplication.imageViews;
        this.downloadTasks = MyApplication.downloadTasks;
        this.networkHelper = NetworkClient.getInstance(this.activity);
        this.downloadService = DownloadService.getDownloader(this.activity);
        // Constructing the adapter resumes the queue: with the network up, the first pending
        // record from the database is started without consulting countDownloadingResources.
        if (this.networkHelper.isNetworkAvailable()) {
            //获取待下载列表
            List<Download_resource> download_resources = this.database.findPendingResources();
            //同步下载任务
            if (download_resources != null && download_resources.size() > 0) {
                String resource_id = download_resources.get(0).getResource_id();
                downloadService.download(database.findResource(resource_id), new ResourceCallBack(resource_id));
            }
        }
    }

    public void setResources(List<Resource> resources, boolean keepOnDelete) {
        this.resources = resources;
        this.keepOnDelete=keepOnDelete;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (this.resources != null) {
            return this.resources.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        return this.resources.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused directly, and every child view is looked up again on each bind
        // since no holder is stored.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.activity).inflate(R.layout.item_download, null);
        }

        final ImageView logo = (ImageView) convertView.findViewById(R.id.image_logo);
        TextView title = (TextView) convertView.findViewById(R.id.tv_title);
        TextView size = (TextView) convertView.findViewById(R.id.tv_size);
        final Resource resource = this.resources.get(position);
        // Doc type 1 shows the PDF icon and type 2 the PPT icon; any other value leaves the icon
        // the recycled row already had.
        if (resource.getDoc_type() == 1) {
            logo.setImageResource(R.drawable.ico_pdf);
        } else if (resource.getDoc_type() == 2) {
            logo.setImageResource(R.drawable.ico_ppt);
        }
        title.setText(resource.getTitle());
        size.setText(resource.getSize());
        // Even positions are white and odd ones gray1, tested on the position's low bit.
        convertView.setBackgroundResource((position & 1) == 0 ? R.color.white : R.color.gray1);
        final RelativeLayout pbLayout = (RelativeLayout) convertView.findViewById(R.id.rl_pb);
        final LinearLayout viewsLayout = (LinearLayout) convertView.findViewById(R.id.ll_views);
        final RoundProgressBar progressBar = (RoundProgressBar) convertView.findViewById(R.id.rpb);
        final ImageView iconView = (ImageView) convertView.findViewById(R.id.iv_down);
        final View view = convertView.findViewById(R.id.view);

        //初始化进度条和下载状态图标
        refreshItemState(resource, iconView, progressBar);
        //回收listview的itemview时，用id绑定所有item的进度视图
        bindProgressViews(resource.getId(), iconView, progressBar);
        //根据ll_views的高度，设置分隔线的高度
        title.getViewTreeObserver()
                .addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            // isFirst limits this listener to one resize: on the first layout pass
                            // the divider gets a 3-pixel width and the current height of ll_views.
                            boolean isFirst = true;

                            @Override
                            public void onGlobalLayout() {
                                if (isFirst) {
                                    isFirst = false;
                                    RelativeLayout.LayoutParams params = new
                                            RelativeLayout.LayoutParams(3, viewsLayout.getHeight());
                                    view.setLayoutParams(params);
                                }
                            }
                        });
        // The status is read from the database at click time, so the action matches the latest
        // state written by callbacks rather than the state at bind time.
        pbLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int state = database.getDownloadResourceStatus(resource.getId());
                handleItemAction(resource, state, position);
            }
        });
        viewsLayout.setOnClickListener(new View.OnClickListener() {
            Intent pdfIntent = null;

            @Override
            public void onClick(View view) {
                int state = database.getDownloadResourceStatus(resource.getId());
                // A finished doc type 1 opens in PDFActivity by file name. Type 2 opens in
                // MuPDFActivity, which also gets a URI to the file in the resource directory.
                // Other types do nothing on tap.
                if (state == STATE_FINISHED) {
                    if (resource.getDoc_type() == 1) {
                        pdfIntent = new Intent(activity, PDFActivity.class);
                        pdfIntent.putExtra("name", resource.getFile_name());
                        activity.startActivity(pdfIntent);
                    } else if (resource.getDoc_type() == 2) {
                        Intent openFile = new Intent(activity, MuPDFActivity.class);
                        openFile.putExtra("name", resource.getFile_name());
                        openFile.setData(Uri.parse(MyApplication.getResourceDir() + "/" + resource.getFile_name()));
                        activity.startActivity(openFile);
                    }
                } else {
                    // Views are bound to this id again before acting, so progress from the
                    // download about to start lands on the row that was tapped.
                    bindProgressViews(resource.getId(), iconView, progressBar);
                    handleItemAction(resource, state, position);
                }
            }
        });

        return convertView;
    }

    /**
     * A finished resource asks for confirmation before deleting. Any other state toggles the
     * download when the network is available and otherwise shows a toast, leaving the state
     * unchanged.
     */
    protected void handleItemAction(final Resource resource, final int state, final int position) {
        if (state == STATE_FINISHED) {
            //如果已下载成功
            new AlertDialog.Builder(activity)
                    .setMessage("删除该下载内容")
                    .setCancelable(false)
                    .setPositiveButton(activity.getResources().getString(R.string.sure),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Deleting drops the database record first and then the file
                                    // under the resource directory. With keepOnDelete false, the
                                    // entry at the bound position is also removed before the list
                                    // refreshes.
                                    database.deleteDownloadResource(resource.getId());
                                    FileUtils.deleteFile(new File(MyApplication.getResourceDir() + "/" + resource.getFile_name()));
                                    if (!keepOnDelete){
                                        resources.remove(position);
                                    }
                                    notifyDataSetChanged();
                                }

                            })
                    .setNegativeButton(activity.getResources().getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            })
                    .show();
        } else {
            if (this.networkHelper.isNetworkAvailable()) {
                toggleDownload(resource);
            } else {
                AlertUtils.showToast(activity, R.string.network_not_available, Toast.LENGTH_SHORT);
            }
        }
    }

    private void refreshItemState(Resource resource, ImageView iconView,
                                  RoundProgressBar progressBar) {
        // Maps the stored status to the row. Status 1 shows the bar with the saved progress, and 2
        // shows the bar at 0 with the wait icon. Status 0 and -1 show the bar at 0 with the normal
        // icon. Status 3 hides the bar as INVISIBLE, keeping its space, and shows the delete icon.
        // Other values leave the recycled views as they were.
        int state = database.getDownloadResourceStatus(resource.getId());
        switch (state) {
            case 1:
                progressBar.setVisibility(View.VISIBLE);
                iconView.setImageResource(R.drawable.download_wait);
                int progress = database.getDownloadResourceProgress(resource.getId());
                progressBar.setProgress(progress);
                break;
            case 2:
                progressBar.setVisibility(View.VISIBLE);
                iconView.setImageResource(R.drawable.download_wait);
                progressBar.setProgress(0);
                break;
            case 0:
                progressBar.setVisibility(View.VISIBLE);
                iconView.setImageResource(R.drawable.download_normal);
                progressBar.setProgress(0);
                break;
            case 3:
                //隐藏进度条
                //更改下载状态
                iconView.setImageResource(R.drawable.download_del);
                progressBar.setProgress(0);
                progressBar.setVisibility(View.INVISIBLE);
                break;
            case -1:
                iconView.setImageResource(R.drawable.download_normal);
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(0);
                break;
            default:
                break;
        }
    }

    private void bindProgressViews(String id, ImageView iconView, RoundProgressBar progressBar) {
        // Both branches end in put, so afterwards this id maps to the views of the row just bound,
        // replacing whatever row it pointed to before; the icon map is handled the same way.
        if (progressBars.containsKey(id) && progressBars.get(id) != progressBar) {
            //当contentview回收，保证相应的id映射到正确的progressBar
            progressBars.remove(id);
            progressBars.put(id, progressBar);
        } else {
            progressBars.put(id, progressBar);
        }
        if (iconViews.containsKey(id) && iconViews.get(id) != iconView) {
            iconViews.remove(id);
            iconViews.put(id, iconView);
        } else {
            iconViews.put(id, iconView);
        }
    }

    /**
     * Drops the handler and both view entries for the id, so callbacks for it find no views to
     * update until a row is bound to it again.
     */
    public void removeTask(String id) {
        downloadTasks.remove(id);
        progressBars.remove(id);
        iconViews.remove(id);
    }

    //下载资源
    private class ResourceCallBack extends RequestCallBack<File> {
        /**
         * Resource id whose database record and cached row views this callback updates.
         */
        private String id = "";

        public ResourceCallBack(String id) {
            super();
            this.id = id;
        }

        @Override
        public void onStart() {
            // Marks the record as loading and refreshes so the row switches to the loading look.
            super.onStart();
            //修改数据库的下载状态
            database.updateResourceStatus(this.id, STATE_LOADING);
            //刷新界面
            notifyDataSetChanged();
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            super.onLoading(total, current, isUploading);
            // A total of 0 is skipped to avoid dividing by zero. The product is taken in long
            // before dividing: 3,000,000 of 12,000,000 bytes gives 300,000,000 / 12,000,000 = 25.
            if (total != 0) {
                int progress = (int) (current * 100 / total);
                //设置相应的进度百分比
                database.updateResourceProgress(this.id, progress);
                //更改对应resource的progressBar, if its row has been shown
                if (progressBars.get(this.id) != null) {
                    progressBars.get(this.id).setProgress(progress);
                }
            }
        }

        @Override
        public void onSuccess(ResponseInfo<File> responseInfo) {
            //更改下载状态为成功
            database.updateResourceStatus(this.id, STATE_FINISHED);
            // The cached views are changed directly as well as through the refresh below, so the
            // visible row updates at once.
            RoundProgressBar progressBar = progressBars.get(this.id);
            //更改下载状态; a resource whose row was never shown has no views to change
            if (progressBar != null) {
                progressBar.setProgress(0);
                progressBar.setVisibility(View.INVISIBLE);
            }
            if (iconViews.get(this.id) != null) {
                iconViews.get(this.id).setImageResource(R.drawable.download_del);
            }
            // Caches for this id are dropped after the refresh is requested; a later bind
            // registers the row's views again.
            notifyDataSetChanged();
            //移除该资源的任务和视图缓存
            removeTask(this.id);

            //获取待下载列表
            List<Download_resource> download_resources = database.findPendingResources();
            //同步下载任务
            if (download_resources != null && download_resources.size() > 0) {
                for (Download_resource downloadResource : download_resources) {
                    // The downloading count is queried again on every iteration, so once a started
                    // download is counted, no further pending record is started in this loop.
                    if (database.countDownloadingResources() < 1) {
                        String resource_id = downloadResource.getResource_id();
                        Resource r = database.findResource(resource_id);
                        downloadService.download(r, new ResourceCallBack(resource_id));
                    }
                }
            }
        }

        @Override
        public void onFailure(HttpException e, String s) {
            //资源下载失败，移除数据库的下载记录
            database.deleteDownloadResource(this.id);
            // With the record gone, the row is refreshed and its caches dropped, then the queue
            // advances exactly as in onSuccess.
            notifyDataSetChanged();
            removeTask(this.id);
            List<Download_resource> download_resources = database.findPendingResources();
            if (download_resources != null && download_resources.size() > 0) {
                for (Download_resource downloadResource : download_resources) {
                    if (database.countDownloadingResources() < 1) {
                        String resource_id = downloadResource.getResource_id();
                        Resource r = database.findResource(resource_id);
                        downloadService.download(r, new ResourceCallBack(resource_id));
                    }
                }
            }
        }
    }

    /**
     * Formats the current time with seconds in the default time zone; used as a new record's
     * create time.
     */
    public String currentTime() {
        //获取系统时间
        Date d = new Date();
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return df.format(d);
    }

    //切换下载状态
    private void toggleDownload(Resource resource) {
        // The state is read once, before any record is saved. So a first tap on a resource with
        // state 0 saves a loading record and then continues to the else branch below with state
        // still 0.
        int state = this.database.getDownloadResourceStatus(resource.getId());
        //初始状态，当下载的时候，在数据库记录一条状态记录
        if (state == STATE_NONE) {
            Download_resource download_resource = new Download_resource();
            download_resource.setResource_id(resource.getId());
            download_resource.setStatus(STATE_LOADING);
            download_resource.setCreate_time(currentTime());
            this.database.saveDownloadResource(download_resource);
        }
        if (state == STATE_LOADING) {
            //取消任务
            HttpHandler<File> task = downloadTasks.get(resource.getId());
            if (task != null) {
                task.cancel();
                notifyDataSetChanged();
            }
            // A cancelled download goes back to none, so it no longer holds the slot.
            database.deleteDownloadResource(resource.getId());
            List<Download_resource> download_resources = this.database.findPendingResources();
            if (download_resources != null && download_resources.size() > 0) {
                for (Download_resource downloadResource : download_resources) {
                    // The next pending record starts only while the downloading count, queried
                    // again each iteration, is below 1.
                    if (this.database.countDownloadingResources() < 1) {
                        String resource_id = downloadResource.getResource_id();
                        Resource r = database.findResource(resource_id);
                        downloadService.download(r, new ResourceCallBack(resource_id));
                    }
                }
            }
        } else {
            // When countDownloadingResources is above 1, the tap only cycles the stored status:
            // paused goes to none, and anything else goes to paused. Otherwise the resource is
            // downloaded right away with a callback keyed by its id. For example, a first tap
            // while the count is 2 saves a loading record and then sets it to paused, so the row
            // shows the wait icon.
            if (database.countDownloadingResources() > 1){
                if (state == STATE_PAUSED) {
                    database.updateResourceStatus(resource.getId(), STATE_NONE);
                    notifyDataSetChanged();
                } else {
                    database.updateResourceStatus(resource.getId(), STATE_PAUSED);
                    notifyDataSetChanged();
                }
            }else {
                downloadService.download(resource, new ResourceCallBack(resource.getId()));
            }
        }
        //重新更新资源
        notifyDataSetChanged();
    }
}
