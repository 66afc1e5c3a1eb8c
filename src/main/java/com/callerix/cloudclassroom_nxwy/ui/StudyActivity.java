/*
 * Runs one study session for a course item. It reads the item's chapter menu from data.xml and its
 * navigation entries from course.xml under the course folder, then plays the lesson video beside a
 * slide PDF and a chapter menu that follows the playback time. onCreate parses, builds the tabs,
 * menu, PDF pager, video and volume controls in that order. Each onResume starts two timer tasks:
 * one posts progress and menu-selection updates to the UI thread every second, the other adds a
 * study second to the database. onPause saves the playback position and cancels both tasks. Click,
 * key and seek-bar handlers share the mode flags sidePanelCollapsed and fullscreenMode and the
 * saved sizes that decide how layouts are swapped and restored.
 */
package com.callerix.cloudclassroom_nxwy.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.callerix.cloudclassroom_nxwy.MyApplication;
import com.callerix.cloudclassroom_nxwy.R;
import com.callerix.cloudclassroom_nxwy.adapter.CourseMenuAdapter;
import com.callerix.cloudclassroom_nxwy.adapter.ChildMenuAdapter;
import com.callerix.cloudclassroom_nxwy.adapter.PdfPagerAdapter;
import com.callerix.cloudclassroom_nxwy.adapter.PdfThumbnailAdapter;
import com.callerix.cloudclassroom_nxwy.bean.Course;
import com.callerix.cloudclassroom_nxwy.bean.CourseMenu;
import com.callerix.cloudclassroom_nxwy.bean.CourseMenuChild;
import com.callerix.cloudclassroom_nxwy.bean.CourseNav;
import com.callerix.cloudclassroom_nxwy.bean.CourseNavchild;
import com.callerix.cloudclassroom_nxwy.bean.Scorm;
import com.callerix.cloudclassroom_nxwy.tools.AlertUtils;
import com.callerix.cloudclassroom_nxwy.tools.CourseXmlParser;
import com.callerix.cloudclassroom_nxwy.tools.DateUtil;
import com.callerix.cloudclassroom_nxwy.util.TimeUtils;
import com.callerix.cloudclassroom_nxwy.util.UiUtils;
import com.callerix.cloudclassroom_nxwy.view.ChoiceDialogBuilder;
import com.callerix.pdf.MuPDFCore;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity is its own SeekBar listener for both the video progress bar and the volume bar.
 * onProgressChanged tells them apart by view id and reacts only to user drags.
 */
public class StudyActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener {
    // 控制层自动隐藏消息
    private static final int MSG_AUTO_HIDE_CONTROLS = 21;

    // 左侧侧边栏容器
    @ViewInject(R.id.ll_course_content) LinearLayout sideContainer;

    // 侧边栏菜单按钮
    @ViewInject(R.id.menu_iv) ImageView menuButton;
    @ViewInject(R.integer.study_aspect_icon) ImageView aspectIcon;
    // 顶部全屏/退出图标
    @ViewInject(R.id.fullscreen_iv) ImageView fullscreenButton;
    // 居中面板
    @ViewInject(R.integer.study_center_panel) RelativeLayout centerPanel;

    // 全屏覆盖层
    @ViewInject(R.id.rl_full_video) RelativeLayout overlayLayout;
    // 课程标题
    @ViewInject(R.id.tv_course_name_top) TextView titleText;
    // 封面区域
    @ViewInject(R.id.rl_cover_video) RelativeLayout coverView;
    // 导航标签容器
    @ViewInject(R.id.class_item_group) LinearLayout tabContainer;

    // 视频显示视图
    @ViewInject(R.id.vv_play_video) VideoView videoView;
    // 视频进度条
    @ViewInject(R.id.sb_video_seekbar) SeekBar progressBar;
    // 视频当前时间文本显示
    @ViewInject(R.id.tv_course_time) TextView timeText;
    // 课程介绍/说明文本
    @ViewInject(R.id.tv_course_info) TextView infoText;
    // 播放/暂停按钮
    @ViewInject(R.id.iv_play_time) ImageView playButton;
    // 覆盖层上的播放按钮
    @ViewInject(R.id.play_canvas) ImageView playIcon;
    // 静音/取消静音按钮
    @ViewInject(R.id.iv_voice) ImageView volumeButton;
    // 音量滑动条
    @ViewInject(R.id.sb_video_seekbar_vocie) SeekBar volumeBar;
    // 课程目录列表
    @ViewInject(R.id.elv_cource_catalog) ExpandableListView courseMenuList;
    // PDF当前页码
    @ViewInject(R.id.tv_ppt_page_now) TextView currentPageText;
    // PDF总页数
    @ViewInject(R.id.tv_ppt_page_count) TextView totalPagesText;
    // 底部控制面板
    @ViewInject(R.id.ll_course_title) LinearLayout bottomPanel;
    // 控制层容器
    @ViewInject(R.id.rl_overlay_cource) RelativeLayout controlsLayout;
    // 视频面板
    @ViewInject(R.id.rl_cover1) RelativeLayout videoPanel;
    // 小屏PDF浏览视图
    @ViewInject(R.id.fl_ppt) FrameLayout pdfFrame;
    // PDF页面
    @ViewInject(R.id.vp_ppt) ViewPager pdfPager;
    // PDF缩略图列表
    @ViewInject(R.id.ll_ppt_item) ListView thumbnailList;
    // 顶部栏
    @ViewInject(R.integer.study_top_view) RelativeLayout topView;

    /**
     * Both are read from the launching intent in onCreate, scorm under the key "scrom". Path
     * building and every database call dereference them without null checks, so the activity needs
     * both extras.
     */
    private Course course;
    Scorm scorm;

    /**
     * Set in setupVolume. maxVolume is the music stream's maximum and is re-read on each volume UI
     * update. savedVolume holds the level from before muting so the voice button can restore it.
     */
    private AudioManager audioManager;
    private int maxVolume;
    private int savedVolume;
    /**
     * Created and shown in onCreate and shown again on resume while playback is expected.
     * onPrepared cancels it, and onPause and confirmExit dismiss it.
     */
    Dialog loadingDialog;

    //播放进度（秒）
    private int savedSeekPosition;
    /**
     * First path segment of the item's sco_url, for example "unit1" from "unit1/index.html".
     * Together with the course number it selects the local item folder and the streamed video's
     * path.
     */
    private String scoFolder;
    /**
     * Local path built from the src of the navigation entry whose action is "play".
     * loadPdfDocument opens it as the slide document.
     */
    private String playPath;
    /**
     * Both are set to the same index of the "play" navigation entry in loadCourseData. onResume
     * resumes from savedPosition only when they are equal.
     */
    private int playItemIndex;
    private int savedPlayItemIndex;

    //定时器
    private Timer sessionTimer;
    /**
     * sessionTimer is created in initLearning and videoTimer in setupVideo, both during onCreate,
     * so both exist before onResume schedules tasks on them. The tasks are rebuilt on each resume
     * because a cancelled TimerTask cannot be scheduled again, while the Timer objects live on.
     */
    private Timer videoTimer;
    private TimerTask sessionTask;
    private TimerTask progressTask;
    //目录菜单适配器
    CourseMenuAdapter menuAdapter;
    boolean groupClicked;
    SharedPreferences.Editor editor;
    // 数据集合
    List<CourseMenu> menuItems = new ArrayList<>(); // 目录项
    List<String> dataEntries = new ArrayList<String>(); // data.xml 中的条目列表
    List<CourseNav> navItems = new ArrayList<CourseNav>(); // 课程导航项
    // data.xml / course.xml 解析器
    CourseXmlParser xmlParser = new CourseXmlParser(this);

    // 当前目录项的组索引和子项索引
    public static int currentGroupIndex = 0;
    /**
     * These are static, so they outlive one activity instance, and onDestroy resets them to group
     * 0 and no child (-1). A group index of -1 means no group is selected, which is the state
     * after a progress-bar drag.
     */
    public static int currentChildIndex = -1;

    // PDF 相关
    private MuPDFCore pdfCore;              // PDF文档对象
    private PdfPagerAdapter pdfPagerAdapter; // PDF页面适配器
    private PdfThumbnailAdapter thumbnailAdapter; // 缩略图适配器

    // 导航容器
    @ViewInject(R.id.ll_cource_button) LinearLayout navPanel;
    // 导航按钮
    @ViewInject(R.id.menu_iv) ImageView navButton;
    // 导航列表
    @ViewInject(R.id.lv_cource_button) ListView navList;

    @ViewInject(R.id.doubleClick) TextView hintText;
    @ViewInject(R.id.tv_paper_info) TextView pageHintText;
    @ViewInject(R.id.clock2) TextView tipText;
    // 备用视频
    @ViewInject(R.id.video_t11) VideoView secondVideoView;
    // 提问面板
    @ViewInject(R.id.ll_hava_a_question) LinearLayout questionPanel;
    /**
     * Tapping this text shows questionPanel, and tapping the panel itself hides it again.
     */
    @ViewInject(R.id.tv_hava_a_question_text1) TextView expandText;

    // 导航标签组
    @ViewInject(R.id.cource_type) RadioGroup tabGroup;
    // 导航标签
    @ViewInject(R.id.tv_vod) RadioButton firstTab;
    @ViewInject(R.id.tab2) RadioButton secondTab;
    @ViewInject(R.id.tab3) RadioButton thirdTab;

    // 播放与翻页状态
    int playListIndex = 0;                  // 导航项中播放项的索引
    /**
     * Set by the previous/next page buttons and cleared in onPageSelected. While it is true,
     * setPdfPage will not move the pager.
     */
    protected boolean suppressPageChange;   // 按钮翻页时为 true
    /**
     * setPdfPage moves the pager only while this is 0.
     */
    protected int pageChangeMode;           // 页面变化模式
    protected int pendingMode;
    protected int pendingIndex = 0;
    /**
     * Filled by onPause and toggleNavList from the video view, and used by onResume and
     * resumePlayback to seek back. It holds milliseconds, unlike savedSeekPosition, which holds
     * seconds.
     */
    protected int savedPosition = 0;         // 保存的视频播放位置（毫秒）
    public int pageIndex = 0;
    int userCourseId;

    // 侧边栏收起状态
    private boolean sidePanelCollapsed = false;
    // 全屏状态
    private boolean fullscreenMode = false;
    // 屏幕密度（用于 px/dp 转换）
    private float screenDensity;
    // PDF 视图尺寸
    int pdfWidth;
    int pdfHeight;
    // 封面尺寸
    private int coverWidth;
    /**
     * Computed once in setupCover. restoreSidePanel and exitVideoFullscreen reuse them to return
     * the cover to its normal size.
     */
    private int coverHeight;
    // 缩略图列表尺寸
    int listWidth;
    int listHeight;

    // 全屏原始尺寸（退出全屏时恢复）
    private int savedPanelWidth;
    /**
     * Captured in the fullscreen click branch just before enterVideoFullscreen, and
     * exitVideoFullscreen builds new layout params from them. They stay 0 until fullscreen has
     * been entered once.
     */
    private int savedPanelHeight;
    private int savedVideoWidth;
    private int savedVideoHeight;
    private int savedCenterWidth;
    private int savedCenterHeight;

    // 视频地址
    private String videoUrl;

    /**
     * Built with the no-argument Handler constructor while the activity is constructed on the main
     * thread, so messages and posted runnables run on that thread. The progress timer relies on
     * this to touch views from its background thread. Only MSG_AUTO_HIDE_CONTROLS has an effect;
     * other codes are ignored.
     */
    final Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_AUTO_HIDE_CONTROLS:
                    // 4秒后自动隐藏控制层
                    if (controlsLayout != null) {
                        controlsLayout.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.course_detail_cource);
        // Injection must run right after setContentView, so every @ViewInject field is bound
        // before the setup calls below use it.
        ViewUtils.inject(this);
        // 获取屏幕密度
        screenDensity = getResources().getDisplayMetrics().density;

        // 获取传入的 course 和 scorm 对象
        course = (Course) getIntent().getSerializableExtra("course");
        scorm = (Scorm) getIntent().getSerializableExtra("scrom");
        // The value is -1 when the extra is missing. It is passed unchanged to every
        // lesson-location and session-time database call.
        userCourseId = getIntent().getIntExtra("user_course_id", -1);
        // Splitting on "/" keeps the first segment; a sco_url without a slash yields the whole
        // string.
        scoFolder = scorm.getSco_url().split("/")[0];

        // 隐藏全屏覆盖层
        overlayLayout.setVisibility(View.GONE);
        // 设置标题
        titleText.setText(scorm.getSco_name());

        // 读取课程目录和导航数据
        loadCourseData();
        // 初始化学习状态和记录
        initLearning();

        // 设置封面
        setupCover();
        // 构建导航标签
        buildNavTabs();

        // 初始化课程目录列表
        setupMenu();
        // 尝试加载 PDF 文档
        try {
            // Needs playPath, which loadCourseData set above. Any exception from opening the
            // document is printed, and onCreate carries on without a slide pager.
            loadPdfDocument();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 显示加载对话框
        showLoadingDialog();
        // 初始化视频播放器
        setupVideo();
        // 初始化音量控制
        setupVolume();
        // 监听导航标签选择
        setupTabListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 启动计时器
        startTimers();

        // Unless playListIndex is -1, the loading dialog is shown again. onPrepared cancels it,
        // and the user can cancel it with back.
        if (playListIndex != -1) {
            loadingDialog.show();
            // On the first resume after onCreate, savedPosition is still 0, so the else branch
            // pauses the video that setupVideo started. Later resumes with a saved position go
            // through resumePlayback(0), which seeks back to it.
            if (playItemIndex == savedPlayItemIndex && savedPosition != 0) {
                resumePlayback(0);
            } else {
                videoView.pause();
            }
        }
        // 恢复播放按钮状态
        updatePlayButtonIcons();
    }

    /**
     * Converts the main video's millisecond position to whole seconds, so 59,999 ms becomes 59,
     * and stores it with the current time as the lesson location. A position under one second is
     * not written, so the stored location keeps its previous value.
     */
    private void saveStudyRecord() {
        // 获取当前播放位置（秒）并保存到数据库
        int currentSeconds = videoView.getCurrentPosition() / 1000;
        String time = DateUtil.getCurrentTime();

        if (currentSeconds != 0) {
            dbHelper.updateLessonLocation(currentSeconds, time, scorm.getCourse_sco_id(), userCourseId, scorm.getCourse_id());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 暂停时保存当前播放位置
        if (videoView.isShown()) {
            // The millisecond position comes from whichever video view is shown, the main one
            // first. If neither is shown, savedPosition keeps its old value.
            savedPosition = videoView.getCurrentPosition();
        } else if (secondVideoView.isShown()) {
            savedPosition = secondVideoView.getCurrentPosition();
        }
        saveStudyRecord();
        // 取消定时器
        sessionTask.cancel();
        progressTask.cancel();
        loadingDialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        savedPosition = 0;
        // The menu indices are static, so they are reset here for the next StudyActivity. Without
        // this, a new instance would start with the last selection.
        currentGroupIndex = 0;
        currentChildIndex = -1;
        // pdfCore holds whichever document was opened last, the slides or a navigation PDF. Its
        // onDestroy is called before the reference is dropped.
        if (pdfCore != null) {
            pdfCore.onDestroy();
            pdfCore = null;
        }
    }

    /**
     * All three paths are built from the course number and the first segment of sco_url. The menu
     * and the data entries both come from data.xml, and the navigation comes from course.xml.
     */
    public void loadCourseData() {
        // 从本地读取 data.xml 和 course.xml
        menuItems = xmlParser.parseMenu(MyApplication.getCourseSubDir(course.getCourse_no(), scorm.getSco_url().split("/")[0]) + "/data.xml");
        dataEntries = xmlParser.parseData(MyApplication.getCourseSubDir(course.getCourse_no(), scorm.getSco_url().split("/")[0]) + "/data.xml");
        navItems = xmlParser.parseNav(MyApplication.getCourseSubDir(course.getCourse_no(), scorm.getSco_url().split("/")[0]) + "/course.xml");

        // 找到 action="play" 的导航项，记录播放项索引
        for (int i = 0; i < navItems.size(); i++) {
            if (navItems.get(i).getAction().equals("play")) {
                playItemIndex = i;
                savedPlayItemIndex = playItemIndex;
                String videoSrc = navItems.get(i).getSrc();
                playPath = MyApplication.getCourseSubDir(course.getCourse_no(), scoFolder) + "/" + videoSrc;
            }
            // 移除 exit 类型项
            if (navItems.get(i).getSrc().equals("exit")) {
                navItems.remove(i);
            }
        }
    }

    // 初始化学习相关状态
    private void initLearning() {
        // Created here so that onResume can schedule sessionTask on it.
        sessionTimer = new Timer();
        // 学习次数 +1
        // Every creation of this activity adds one learn, so 3 previous learns are stored as 4.
        dbHelper.recordLearnTimes(scorm, userCourseId);
    }

    // 设置封面图片（从本地文件读取 jpg）
    private void setupCover() {
        // The first regular file, in listFiles order, whose path ends in .jpg becomes the
        // background. listFiles gives no defined order among several images.
        String folderPath = MyApplication.getCourseSubDir(course.getCourse_no(), scoFolder);
        File folder = new File(folderPath);
        File[] files = folder.listFiles();
        String coverPath = null;
        // 寻找 .jpg 封面文件
        for (int i = 0; i < files.length; i++) {
            if (files[i].isFile() && files[i].getAbsolutePath().endsWith(".jpg")) {
                coverPath = files[i].getAbsolutePath();
                break;
            }
        }
        // 设置封面为背景
        coverView.setBackgroundDrawable(Drawable.createFromPath(coverPath));

        // 设置封面尺寸（高度 = 屏幕高度 - 45dp，宽度 = 高度 / 0.6865）
        coverHeight = (int) (MyApplication.getScreenHeight() - 45 * screenDensity);
        coverWidth = (int) (coverHeight / 0.6865);
        // 创建布局参数
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(coverWidth, coverHeight);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        coverView.setLayoutParams(params);
    }

    // 构建导航标签
    private void buildNavTabs() {
        // tabViews is shared by every click listener created in the loop, so a click can reset all
        // tab texts to the normal colour before highlighting its own.
        final List<View> tabViews = new ArrayList<View>();
        for (int i = 0; i < navItems.size(); i++) {
            // 加载导航项布局
            View tabView = LayoutInflater.from(activityContext).inflate(R.layout.course_detail_button_gird, null);
            final TextView tabText = (TextView) tabView.findViewById(R.id.tv_action);
            RelativeLayout tabLayout = (RelativeLayout) tabView.findViewById(R.id.rl_course_content_button);
            tabViews.add(tabView);
            // 小屏设备使用固定尺寸
            if (UiUtils.getScreenInches(this) < 7.0) {
                tabLayout.setLayoutParams(new LinearLayout.LayoutParams(105, 40));
            }
            // 解析 action 类型
            final String action = navItems.get(i).getAction();
            final List<CourseNavchild> documents = navItems.get(i).getChildren();
            tabText.setText(navItems.get(i).getName());
            if (action.equals("play")) {
                // playListIndex ends as the position of the last "play" tab, and that tab is drawn
                // in the selected colour at start.
                playListIndex = i;
                tabText.setTextColor(getResources().getColor(R.color.study_tab_text_selected));
            } else {
                tabText.setTextColor(getResources().getColor(R.color.study_tab_text_normal));
            }
            RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            LinearLayout.LayoutParams tabParams;
            if (UiUtils.getScreenInches(this) < 7.0) {
                tabParams = new LinearLayout.LayoutParams(110, 40);
            } else {
                tabParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            }
            // 根据导航项数量计算边距
            switch (navItems.size()) {
                case 3:
                    containerParams.setMargins(getResources().getDimensionPixelOffset(R.dimen.course_nav_margin_3item),
                            getResources().getDimensionPixelOffset(R.dimen.course_nav_margin_top), 0, 0);
                    tabParams.setMargins(getResources().getDimensionPixelOffset(R.dimen.course_nav_margin_left), 0, 0, 0);
                    break;
                case 5:
                    containerParams.setMargins(getResources().getDimensionPixelOffset(R.dimen.course_nav_margin_5item),
                            getResources().getDimensionPixelOffset(R.dimen.course_nav_margin_top), 0, 0);
                    break;
            }
            // 将视图添加到导航标签容器
            tabView.setLayoutParams(tabParams);
            tabContainer.setLayoutParams(containerParams);
            tabContainer.addView(tabView);
            // 点击标签时高亮该标签并切换视频/导航列表
            tabLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (View view : tabViews) {
                        ((TextView) view.findViewById(R.id.tv_action))
                                .setTextColor(getResources().getColor(R.color.study_tab_text_normal));
                    }
                    tabText.setTextColor(getResources().getColor(R.color.study_tab_text_selected));
                    // action and documents are captured per tab as final locals, so each listener
                    // acts on its own navigation entry. The play tab returns to the video, and any
                    // other tab lists its child documents.
                    if (action.equals("play")) {
                        hideNavigationList();
                    } else {
                        setupNavList(documents);
                        toggleNavList();
                    }
                }
            });
        }
    }

    // 暂停视频并显示导航列表
    final void toggleNavList() {
        // The millisecond position is saved before pausing so resumePlayback can seek back to it.
        // The video, bottom bar, menu and pager are then hidden, and the navigation list,
        // thumbnails and their panel are shown in their place.
        savedPosition = videoView.getCurrentPosition();
        videoView.pause();
        videoPanel.setVisibility(View.GONE);
        bottomPanel.setVisibility(View.GONE);
        courseMenuList.setVisibility(View.GONE);
        pdfPager.setVisibility(View.GONE);

        navList.setVisibility(View.VISIBLE);
        thumbnailList.setVisibility(View.VISIBLE);
        navPanel.setVisibility(View.VISIBLE);
        navButton.setVisibility(View.VISIBLE);
    }

    // 隐藏导航列表并恢复视频
    final void hideNavigationList() {
        // WIFI 或已学完的课程才自动播放
        if (httpUtils.getNetworkType() == 1) {
            // Playback restarts only when the network type is 1 or the item's download is
            // complete. Otherwise the video stays paused until the user presses play.
            videoView.start();
        } else if (dbHelper.isDownloadCompleted(scorm.getCourse_sco_id())) {
            videoView.start();
        } else {
            videoView.pause();
        }
        // These visibilities reverse toggleNavList, and the page hint is hidden as well.
        videoPanel.setVisibility(View.VISIBLE);
        bottomPanel.setVisibility(View.VISIBLE);
        pdfPager.setVisibility(View.VISIBLE);
        courseMenuList.setVisibility(View.VISIBLE);
        thumbnailList.setVisibility(View.GONE);
        navPanel.setVisibility(View.GONE);
        navList.setVisibility(View.GONE);
        pageHintText.setVisibility(View.GONE);
    }

    // 初始化导航列表点击事件
    private void setupNavList(final List<CourseNavchild> navData) {
        // 设置适配器
        final ChildMenuAdapter navAdapter = new ChildMenuAdapter(this, navData);
        // A fresh adapter and click listener replace the previous ones each time a tab is opened.
        // The listener reads src from the list it was built with.
        navList.setAdapter(navAdapter);
        // 点击后打开对应的 PDF
        navList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                openPdf(navData.get(position).getSrc());
                navAdapter.notifyDataSetChanged();
            }
        });
    }

    // 打开 PDF 文档并初始化缩略图
    private void openPdf(String pdfPath) {
        // pdfPath is relative to the item's folder. If MuPDFCore throws, the exception is printed
        // and pdfCore keeps its previous document, which is then handed to the new thumbnail
        // adapter.
        String path = MyApplication.getCourseSubDir(course.getCourse_no(), scoFolder)
                + "/" + pdfPath;
        try {
            pdfCore = new MuPDFCore(this, path);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 创建缩略图适配器
        thumbnailAdapter = new PdfThumbnailAdapter(pdfCore, pdfFrame, this, navPanel);
        thumbnailList.setAdapter(thumbnailAdapter);
        // 布局完成后记录缩略图列表尺寸
        pdfFrame.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                // Records the thumbnail list size once after layout. restoreSidePanel returns
                // the list to this size.
                listWidth = thumbnailList.getWidth();
                listHeight = thumbnailList.getHeight();
                // Above JELLY_BEAN the newer removeOnGlobalLayoutListener is used, otherwise the
                // older removeGlobalOnLayoutListener. Either way, later layouts cannot overwrite
                // the recorded size.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                    pdfFrame.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    pdfFrame.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
        // 监听缩略图滚动事件
        thumbnailList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view,
                                             int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });
    }

    private void setupMenu() {
        menuAdapter = new CourseMenuAdapter(layoutInflater, menuItems);
        courseMenuList.setAdapter(menuAdapter);
        // 点击目录组时跳转到该组开始时间
        courseMenuList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long l) {
                // The group's pos is converted to seconds by TimeUtils, and the video seeks in
                // milliseconds. Selecting a group clears the child selection to -1. Returning
                // false lets the list still expand or collapse the group.
                int targetSeconds = TimeUtils.toSeconds(menuItems.get(groupPosition).getPos());
                videoView.seekTo(targetSeconds * 1000);
                currentGroupIndex = groupPosition;
                currentChildIndex = -1;
                menuAdapter.notifyDataSetChanged();
                return false;
            }
        });

        // 点击目录子项时跳转到该子项开始时间
        courseMenuList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long l) {
                String childTimePos = menuItems.get(groupPosition).getMenu().get(childPosition).getPos();
                int seekSeconds = TimeUtils.toSeconds(childTimePos);
                videoView.seekTo(seekSeconds * 1000);

                // 更新选中状态并展开对应组
                currentGroupIndex = groupPosition;
                currentChildIndex = childPosition;
                menuAdapter.notifyDataSetChanged();
                // The group is expanded with animation so the selected child stays visible.
                // Returning false keeps the default child-click handling.
                courseMenuList.expandGroup(groupPosition, true);
                return false;
            }
        });
    }

    private void loadPdfDocument() throws Exception {
        pdfCore = createPdfCore(playPath);
        // A document with zero pages is treated like one that failed to open.
        if (pdfCore != null && pdfCore.countPages() == 0) {
            pdfCore = null;
        }
        // On failure an error dialog with an empty OK handler is shown. The method returns before
        // the pager gets an adapter, so pdfWidth and pdfHeight stay 0.
        if (pdfCore == null) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            AlertDialog alertDialog = builder.create();
            alertDialog.setTitle(R.string.dialog_error);
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            alertDialog.show();
            return;
        }
        // 显示当前页码和总页数
        currentPageText.setText("1");
        // Page numbers shown to the user are 1-based, and onPageSelected keeps currentPageText in
        // step.
        totalPagesText.setText("" + pdfCore.countPages());

        // 创建 PDF 页面适配器
        pdfPagerAdapter = new PdfPagerAdapter(this, layoutInflater, pdfCore);
        pdfPager.setAdapter(pdfPagerAdapter);

        // 监听页面变化（滑动或跳转时触发）
        pdfPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // position is 0-based, so page index 4 shows as 5. Any page change, including one
                // made by the previous/next buttons, clears suppressPageChange.
                currentPageText.setText((position + 1) + "");
                suppressPageChange = false;
            }
        });

        // 根据 PDF 第一页宽高比计算 PDF 视图尺寸
        PointF pageSize = pdfCore.getPageSize(0);
        // Height-to-width ratio of page 0: a 612 x 792 page gives about 1.294, so a frame 600 px
        // wide gets a height of 776 px. restoreSidePanel uses this single size for the frame.
        final float aspectRatio = pageSize.y / pageSize.x;

        // 布局完成后按宽高比计算 PDF 视图尺寸
        pdfFrame.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                pdfWidth = pdfFrame.getWidth();
                // The listener removes itself after its first call, so the size is measured once.
                // restoreSidePanel later reuses it.
                pdfHeight = (int) (pdfWidth * aspectRatio);

                // 移除监听器，只执行一次
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                    pdfFrame.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    pdfFrame.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
    }

    /**
     * Assigns the field as well as returning it. A zero-page document yields null, and a
     * constructor failure reaches the caller as an exception.
     */
    private MuPDFCore createPdfCore(String path) throws Exception {
        // 从路径中提取文件名
        int sep = path.lastIndexOf('/');
        String fileName = (sep == -1) ? path : path.substring(sep + 1);
        String name = new String(fileName);

        pdfCore = new MuPDFCore(this, path);

        if (pdfCore != null && pdfCore.countPages() == 0) {
            pdfCore = null;
        }
        return pdfCore;
    }

    private void showLoadingDialog() {
        // The dialog can be cancelled with back but not by touching outside it. onPrepared cancels
        // it once the video is ready.
        loadingDialog = new Dialog(StudyActivity.this, R.style.fullDialog);
        loadingDialog.setContentView(R.layout.layout_loading_dialog);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    private void setupVolume() {
        // The volume bar uses the music stream's own range, 0 to its maximum, so onProgressChanged
        // can pass its progress straight to setStreamVolume.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        volumeBar.setMax(maxVolume);
        volumeBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        volumeBar.setOnSeekBarChangeListener(this);
    }

    // 设置视频播放器
    // 状态为 5 时播放本地视频，否则播放网络视频
    private void setupVideo() {
        // A download status of 5 from the database selects the local 1.mp4 in the item's folder.
        // Any other status streams 1.mp4 from the server under the same course number and folder
        // name.
        if (dbHelper.findDownloadStatus(scorm.getCourse_sco_id()) == 5) {
            videoUrl = MyApplication.getCourseSubDir(course.getCourse_no(), scoFolder) + "/1.mp4";
        } else {
            videoUrl = "https://learning.example/tm/course/" + course.getCourse_no() + "/" + scoFolder + "/1.mp4";
        }
        videoTimer = new Timer();
        videoView.setVideoURI(Uri.parse(videoUrl));
        // The video is started and then moved to the stored lesson location. The database holds
        // that location in seconds, hence the * 1000.
        videoView.start();
        videoView.seekTo(dbHelper.getScoLessonLocation(scorm.getCourse_sco_id(), userCourseId) * 1000);
        progressBar.setOnSeekBarChangeListener(this);

        // 点击视频时显示控制层
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN shows the controls. Returning false leaves the touch to
                // VideoView's own handling.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    showControls();
                }
                return false;
            }
        });

        // 视频准备完成后获取总时长
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The progress bar works in seconds: a 5,400,500 ms video gives a max of 5400. The
                // progress timer and user drags use the same unit.
                loadingDialog.cancel();
                timeText.setText("00:00:00");
                // 视频时长（秒）
                int duration = videoView.getDuration() / 1000;
                progressBar.setMax(duration);

                // currentGroupIndex is static and can be -1 after a drag or past an empty menu, so
                // it is range-checked before expanding.
                if (currentGroupIndex >= 0 && currentGroupIndex < menuItems.size()) {
                    courseMenuList.expandGroup(currentGroupIndex);
                }
                menuAdapter.notifyDataSetChanged();
            }
        });

        // 视频错误时提示并退出
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true marks the error handled, so VideoView shows no dialog of its own
                // and does not call the completion listener. confirmExit stops playback and offers
                // to close the page.
                confirmExit();
                return true;
            }
        });

        // 视频播放完成
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // At the end of the video only the icons are refreshed; the timer tasks keep
                // running.
                updatePlayButtonIcons();
            }
        });
    }

    /**
     * The icons follow isPlaying() at call time. Playing shows start0000 and favour0000; anything
     * else shows suspend and play0000.
     */
    public void updatePlayButtonIcons() {
        if (videoView.isPlaying()) {
            playButton.setImageResource(R.drawable.start0000);
            playIcon.setImageResource(R.drawable.favour0000);
        } else {
            playButton.setImageResource(R.drawable.suspend);
            playIcon.setImageResource(R.drawable.play0000);
        }
    }

    // 停止播放并显示退出提示对话框
    final void confirmExit() {
        // Dismisses the loader, cancels both timer tasks and releases the player before asking.
        // The dialog's button finishes the activity.
        loadingDialog.dismiss();
        sessionTask.cancel();
        progressTask.cancel();
        videoView.stopPlayback();
        AlertUtils.showAlertDialog(this, R.string.close_page_prompt_info, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
    }

    // 显示控制层，4秒后自动隐藏
    final void showControls() {
        controlsLayout.setVisibility(View.VISIBLE);
        // 如果在全屏模式下，也显示全屏覆盖层
        if (fullscreenMode) {
            overlayLayout.setVisibility(View.VISIBLE);
        } else {
            overlayLayout.setVisibility(View.GONE);
        }
        // Any pending hide is dropped before a new one is queued, so the 4 s count restarts from
        // the latest touch. Taps at 0 s and 3 s hide the controls at 7 s.
        if (uiHandler.hasMessages(MSG_AUTO_HIDE_CONTROLS)) {
            uiHandler.removeMessages(MSG_AUTO_HIDE_CONTROLS);
        }
        // 设置4秒后自动隐藏
        uiHandler.sendEmptyMessageDelayed(MSG_AUTO_HIDE_CONTROLS, 4000);
    }

    // 启动定时任务
    private void startTimers() {
        // 每秒更新视频播放进度和目录选中状态
        progressTask = new TimerTask() {
            @Override
            public void run() {
                // The task runs on videoTimer's thread, so the view work is posted to uiHandler on
                // the main thread. Nothing updates while the video is paused.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (videoView.isPlaying()) {
                            int seconds = videoView.getCurrentPosition() / 1000;
                            progressBar.setProgress(seconds);
                            // For 3725 s: 3725/60/60 = 1, 3725/60%60 = 2 and 3725%60 = 5, shown as
                            // 01:02:05.
                            timeText.setText(String.format("%02d:%02d:%02d",
                                    seconds / 60 / 60,
                                    seconds / 60 % 60,
                                    seconds % 60));
                            updateMenuSelection(seconds);
                        }
                    }
                });
            }
        };

        // 每秒增加会话时长（用于统计学习时间）
        sessionTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the sessionTimer thread and adds one per second. The first increment
                // comes one second after scheduling. It adds to the stored unsent seconds, which a
                // sync may have sent and cleared meanwhile.
                dbHelper.addScormSessionSecond(scorm.getCourse_sco_id(), userCourseId, scorm.getCourse_id());
            }
        };

        // 启动定时器（会话计时延迟1秒、间隔1秒；进度立即开始、间隔1秒）
        sessionTimer.schedule(sessionTask, 1000, 1000);
        // schedule uses fixed-delay timing and scheduleAtFixedRate fixed-rate timing. After a
        // stall, the progress task runs missed ticks in quick succession, while the session task
        // simply resumes one second apart.
        videoTimer.scheduleAtFixedRate(progressTask, 0, 1000);
    }

    /**
     * 根据当前播放秒数更新课程目录的展开组和选中子项
     *
     * @param currentSecond 当前播放的秒数
     */
    private void updateMenuSelection(int currentSecond) {
        // Groups are scanned as consecutive [start, next start) windows in seconds. With group
        // starts 0, 60 and 120, second 90 falls in group 1, and second 150 passes the last window,
        // so the last group, 2, is chosen.
        int childIndex = 0;
        int groupIndex = 0;
        // With fewer than two groups the loop does not run, and both indices keep their values.
        while (groupIndex < menuItems.size() - 1) {
            int groupStart = TimeUtils.toSeconds(menuItems.get(groupIndex).getPos());
            int nextGroup = groupIndex + 1;
            int groupEnd = TimeUtils.toSeconds(menuItems.get(nextGroup).getPos());
            if (currentSecond >= groupStart && currentSecond < groupEnd) {
                if (currentGroupIndex != groupIndex) {
                    currentGroupIndex = groupIndex;
                }
                // Children are matched the same way inside the chosen group. With a single child
                // the inner loop does not run, and currentChildIndex keeps its value.
                List<CourseMenuChild> children = menuItems.get(currentGroupIndex).getMenu();
                if (children != null && children.size() > 0) {
                    while (childIndex < children.size() - 1) {
                        int childStart = TimeUtils.toSeconds(children.get(childIndex).getPos());
                        int nextChild = childIndex + 1;
                        int childEnd = TimeUtils.toSeconds(children.get(nextChild).getPos());
                        if (currentSecond >= childStart && currentSecond < childEnd) {
                            currentChildIndex = childIndex;
                            break;
                        }
                        // 已超过倒数第二个子项的结束时间，选中最后一个子项
                        if (childIndex == children.size() - 2 && currentSecond >= childEnd) {
                            currentChildIndex = children.size() - 1;
                        }
                        childIndex = nextChild;
                    }
                    break;
                }
                // A group without children clears the child selection.
                currentChildIndex = -1;
                break;
            }
            // 已超过最后一组的开始时间，选中最后一组
            if (groupIndex == menuItems.size() - 2 && currentSecond >= groupEnd) {
                if (currentGroupIndex != nextGroup) {
                    currentGroupIndex = nextGroup;
                }
                break;
            }
            groupIndex = nextGroup;
        }
        // 展开当前组并刷新目录列表
        // As in onPrepared, a drag leaves -1 when no group matched (a one-group menu, or a second
        // before the first group), and an empty menu has no group 0.
        if (currentGroupIndex >= 0 && currentGroupIndex < menuItems.size()) {
            courseMenuList.expandGroup(currentGroupIndex, true);
        }
        // The adapter is refreshed on every call, which is once per second while the video plays.
        menuAdapter.notifyDataSetChanged();
    }

    /**
     * Moves the pager, with animation, only when index differs from the current page,
     * pageChangeMode is 0 and no button-driven page change is pending.
     */
    final void setPdfPage(int index) {
        if (index != pdfPager.getCurrentItem() && pageChangeMode == 0 && !suppressPageChange) {
            pdfPager.setCurrentItem(index, true);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags act. The setProgress calls from the timer and the volume code return
        // here without effect.
        if (fromUser) {
            switch (seekBar.getId()) {
                // 视频进度条拖动
                case R.id.sb_video_seekbar :
                    // A drag clears the menu selection. The next timer tick selects again from the
                    // new time if a window matches.
                    currentGroupIndex = -1;
                    currentChildIndex = -1;

                    // progress is in seconds. It is kept in savedSeekPosition so a later play
                    // press seeks there, and the video seeks now in milliseconds.
                    savedSeekPosition = progress;
                    // 更新时间显示（时:分:秒）
                    String timeStr = String.format("%02d:%02d:%02d",
                            progress / 60 / 60,
                            progress / 60 % 60,
                            progress % 60);
                    timeText.setText(timeStr);
                    videoView.seekTo(progress * 1000);
                    break;
                // 音量调节
                case R.id.sb_video_seekbar_vocie :
                    // The volume bar's progress is the stream level itself, so it goes to
                    // setStreamVolume without scaling.
                    updateVolumeUi(progress);
                    this.volumeBar.setProgress(progress);
                    this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                    break;
                default:
                    break;
            }
        }
    }

    // 监听返回键和音量键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back undoes one state per press: a collapsed side panel is restored first, then
        // fullscreen is left, and only then does the activity finish. iv_back in onclick follows
        // the same order.
        int current = this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK :
                // 如果侧边栏已收起，先恢复
                if (sidePanelCollapsed) {
                    sidePanelCollapsed = false;
                    restoreSidePanel();
                    menuButton.setImageResource(R.drawable.studyleft0000);
                    return false;
                }
                // 如果在全屏模式，退出全屏
                if (fullscreenMode) {
                    fullscreenMode = false;
                    exitVideoFullscreen();
                    fullscreenButton.setImageResource(R.drawable.exitfull0000);
                    return false;
                }
                // 否则退出页面
                finish();
                return false;
            // 音量减
            case KeyEvent.KEYCODE_VOLUME_DOWN :
                // The stream is set to its current level, and the bar shows one step lower, so
                // level 7 shows as 6. Returning false leaves the key unhandled by this method.
                if (current >= 0) {
                    this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, current, 0);
                    updateVolumeUi(current - 1);
                }
                return false;
            // 音量加
            case KeyEvent.KEYCODE_VOLUME_UP :
                // Mirrors volume down: the stream keeps its current level and the bar shows one
                // step higher.
                if (current <= this.maxVolume) {
                    this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, current, 0);
                    updateVolumeUi(current + 1);
                }
                return false;
        }
        return false;
    }

    /**
     * Any value at or below zero shows the muted icon. maxVolume and the bar's maximum are re-read
     * from the music stream on each call.
     */
    private void updateVolumeUi(int progress) {
        if (progress <= 0) {
            this.volumeButton.setImageResource(R.drawable.no_voice);
        } else {
            this.volumeButton.setImageResource(R.drawable.video_voice);
        }
        this.volumeBar.setProgress(progress);
        this.maxVolume = this.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        this.volumeBar.setMax(this.maxVolume);
    }

    /**
     * xUtils routes clicks on every listed view id to this single method, which branches on the
     * id.
     */
    @OnClick({
            R.id.iv_play_time, R.id.play_canvas, R.id.iv_voice, R.id.iv_back,
            R.id.play_ppy, R.id.play_ppt, R.id.menu_iv, R.id.fullscreen_iv,
            R.id.tv_expand_fullscreen, R.id.tv_hava_a_question_text1, R.id.ll_hava_a_question
    })
    public void onclick(View v) {
        switch (v.getId()) {
            // 下一页
            case R.id.play_ppt :
                // suppressPageChange is raised before the move and cleared in onPageSelected, so
                // setPdfPage cannot override the button's page change. ViewPager keeps the index
                // within the page count at either end.
                suppressPageChange = true;
                pdfPager.setCurrentItem(pdfPager.getCurrentItem() + 1, true);
                break;
            // 播放/暂停按钮
            case R.id.play_canvas :
            case R.id.iv_play_time :
                if (videoView.isPlaying()) {
                    videoView.pause();
                    // Pausing stores the position in seconds. The next play press seeks there and
                    // resets it to -1, meaning no pending seek; a progress-bar drag also fills it.
                    savedSeekPosition = videoView.getCurrentPosition() / 1000;
                } else {
                    // 从保存的位置恢复播放
                    if (savedSeekPosition != -1) {
                        videoView.seekTo(savedSeekPosition * 1000);
                        savedSeekPosition = -1;
                    }
                    // Starting is allowed for network type 1 or a completed download, as in
                    // hideNavigationList.
                    if (httpUtils.getNetworkType() == 1) {
                        videoView.start();
                    } else if (dbHelper.isDownloadCompleted(scorm.getCourse_sco_id())) {
                        videoView.start();
                    } else {
                        videoView.pause();
                    }
                }
                updatePlayButtonIcons();
                break;
            // 前一页
            case R.id.play_ppy :
                suppressPageChange = true;
                pdfPager.setCurrentItem(pdfPager.getCurrentItem() - 1, true);

                break;
            // 音量按钮（静音/取消静音）
            case R.id.iv_voice :
                // A nonzero level is remembered in savedVolume and the stream muted. At zero the
                // remembered level is restored, so 9 goes to 0 and back to 9.
                if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) != 0) {
                    savedVolume = this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                    updateVolumeUi(0);
                } else {
                    this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, this.savedVolume, 0);
                    updateVolumeUi(this.savedVolume);
                }
                break;
            // 返回按钮
            case R.id.iv_back :
                // 如果侧边栏已收起，先恢复
                if (sidePanelCollapsed) {
                    sidePanelCollapsed = false;
                    restoreSidePanel();
                    menuButton.setImageResource(R.drawable.studyleft0000);
                    break;
                }
                // 如果在全屏模式，退出全屏
                if (fullscreenMode) {
                    fullscreenMode = false;
                    exitVideoFullscreen();
                    fullscreenButton.setImageResource(R.drawable.exitfull0000);
                    break;
                }
                // 否则退出页面
                finish();
                break;
            // 菜单按钮（收起/恢复侧边栏）
            case R.id.menu_iv :
                // onPageClick reaches this branch too, so a slide tap and the menu button toggle
                // the same state and icon.
                if (sidePanelCollapsed) {
                    sidePanelCollapsed = false;
                    restoreSidePanel();
                    menuButton.setImageResource(R.drawable.studyleft0000);
                } else {
                    collapseSidePanel();
                    sidePanelCollapsed = true;
                    menuButton.setImageResource(R.drawable.studyleft1111);
                }
                break;
            // 侧边展开按钮
            case R.id.tv_hava_a_question_text1 :
                questionPanel.setVisibility(View.VISIBLE);
                break;
            // 侧边折叠按钮
            case R.id.ll_hava_a_question :
                questionPanel.setVisibility(View.GONE);
                break;
            // 全屏按钮（切换全屏/退出全屏）
            case R.id.fullscreen_iv :
                // fullscreenMode also decides whether showControls shows the overlay layer.
                if (fullscreenMode) {
                    fullscreenMode = false;
                    exitVideoFullscreen();
                    fullscreenButton.setImageResource(R.drawable.exitfull0000);
                } else {
                    fullscreenMode = true;
                    // 记录全屏前的原始尺寸
                    savedPanelWidth = sideContainer.getWidth();
                    // Sizes must be captured before enterVideoFullscreen replaces the layout params,
                    // because exitVideoFullscreen restores from them.
                    savedPanelHeight = sideContainer.getHeight();
                    savedVideoWidth = videoPanel.getWidth();
                    savedVideoHeight = videoPanel.getHeight();
                    savedCenterWidth = centerPanel.getWidth();
                    savedCenterHeight = centerPanel.getHeight();
                    // 进入全屏模式
                    enterVideoFullscreen();
                    fullscreenButton.setImageResource(R.drawable.exitfull1111);
                }
                break;
            // Leaves fullscreen without checking fullscreenMode, and exitVideoFullscreen rebuilds
            // the layouts from the saved sizes.
            case R.id.tv_expand_fullscreen :
                fullscreenMode = false;
                exitVideoFullscreen();
                fullscreenButton.setImageResource(R.drawable.exitfull0000);
                break;
            default:
                break;
        }
    }

    /**
     * A tap on a slide page (PdfPagerAdapter) does what the menu button does: the side panel is
     * collapsed so the slides fill the screen, or restored.
     */
    public void onPageClick() {
        onclick(menuButton);
    }

    /**
     * The cover returns to its setupCover size. pdfFrame returns to the ratio-based size measured
     * after the first layout, aligned with the side container's top and the parent's right edge,
     * with raw pixel margins of 30 right and 5 top.
     */
    private void restoreSidePanel() {
        topView.setVisibility(View.VISIBLE);
        tabContainer.setVisibility(View.VISIBLE);
        sideContainer.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams coverParams =
                new LinearLayout.LayoutParams(coverWidth, coverHeight);
        coverParams.gravity = Gravity.CENTER_HORIZONTAL;
        coverView.setLayoutParams(coverParams);

        RelativeLayout.LayoutParams pdfParams =
                new RelativeLayout.LayoutParams(pdfWidth, pdfHeight);
        pdfParams.addRule(RelativeLayout.ALIGN_TOP, sideContainer.getId());
        pdfParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        pdfParams.rightMargin = 30;
        pdfParams.topMargin = 5;
        pdfFrame.setLayoutParams(pdfParams);

        // The thumbnail list and its adapter exist once a document was opened (openPdf), which
        // also records the list's size. The adapter is pointed back at pdfFrame after the frame's
        // params change.
        if (thumbnailAdapter != null) {
            FrameLayout.LayoutParams listParams =
                    new FrameLayout.LayoutParams(listWidth, listHeight);
            thumbnailList.setLayoutParams(listParams);
            thumbnailAdapter.setContainer(pdfFrame);
        }
    }

    // 收起侧边栏，PDF 铺满屏幕
    private void collapseSidePanel() {
        // Hides the top bar, tabs and side panel. The cover, pdfFrame and, once a document was
        // opened, the thumbnail list all get the full screen size from MyApplication.
        topView.setVisibility(View.GONE);
        tabContainer.setVisibility(View.GONE);
        sideContainer.setVisibility(View.GONE);

        LinearLayout.LayoutParams containerParams =
                new LinearLayout.LayoutParams(
                        MyApplication.getScreenWidth(),
                        MyApplication.getScreenHeight());
        containerParams.gravity = Gravity.CENTER_HORIZONTAL;
        coverView.setLayoutParams(containerParams);

        RelativeLayout.LayoutParams pdfParams =
                new RelativeLayout.LayoutParams(
                        MyApplication.getScreenWidth(),
                        MyApplication.getScreenHeight());
        pdfParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        pdfFrame.setLayoutParams(pdfParams);

        if (thumbnailAdapter != null) {
            FrameLayout.LayoutParams listParams =
                    new FrameLayout.LayoutParams(
                            MyApplication.getScreenWidth(),
                            MyApplication.getScreenHeight());
            thumbnailList.setLayoutParams(listParams);

            thumbnailAdapter.setContainer(pdfFrame);
        }
    }

    // 进入全屏视频模式
    private void enterVideoFullscreen() {
        // 显示全屏覆盖层
        overlayLayout.setVisibility(View.VISIBLE);
        // 隐藏小PDF视图
        pdfFrame.setVisibility(View.INVISIBLE);
        // 隐藏底部面板和顶部栏
        bottomPanel.setVisibility(View.INVISIBLE);
        // Most parts become INVISIBLE and keep their space, while topView and expandText become
        // GONE.
        topView.setVisibility(View.GONE);
        aspectIcon.setVisibility(View.INVISIBLE);
        // 隐藏导航标签和课程目录
        tabContainer.setVisibility(View.INVISIBLE);
        courseMenuList.setVisibility(View.INVISIBLE);
        expandText.setVisibility(View.GONE);

        // 设置封面全屏
        LinearLayout.LayoutParams coverParams =
                new LinearLayout.LayoutParams(
                        MyApplication.getScreenWidth(),
                        MyApplication.getScreenHeight());
        // The same coverParams object is applied to the cover and to videoPanel below, so both
        // take the full screen size with centre gravity.
        coverParams.gravity = Gravity.CENTER;
        coverView.setLayoutParams(coverParams);
        // 设置侧边栏全屏
        RelativeLayout.LayoutParams pdfParams =
                new RelativeLayout.LayoutParams(
                        MyApplication.getScreenWidth(),
                        MyApplication.getScreenHeight());
        pdfParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        sideContainer.setLayoutParams(pdfParams);

        // 设置视频面板全屏
        videoPanel.setLayoutParams(coverParams);
        // The half-transparent colour replaces the panel background, and exitVideoFullscreen sets
        // study_audiobg back.
        videoPanel.setBackgroundColor(getResources().getColor(R.color.black_half_transparn));
        // 设置居中面板全屏
        RelativeLayout.LayoutParams centerParams =
                new RelativeLayout.LayoutParams(
                        MyApplication.getScreenWidth(),
                        MyApplication.getScreenHeight());
        centerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        centerPanel.setLayoutParams(centerParams);
    }

    // 退出全屏视频模式，恢复原始尺寸和布局
    private void exitVideoFullscreen() {
        // 隐藏全屏覆盖层
        overlayLayout.setVisibility(View.GONE);
        // 显示小PDF视图
        pdfFrame.setVisibility(View.VISIBLE);
        // 显示底部面板和顶部栏
        bottomPanel.setVisibility(View.VISIBLE);
        // Visibility is restored to match enterVideoFullscreen. expandText stays GONE in both modes.
        topView.setVisibility(View.VISIBLE);
        aspectIcon.setVisibility(View.VISIBLE);
        // 显示导航标签和课程目录
        tabContainer.setVisibility(View.VISIBLE);
        courseMenuList.setVisibility(View.VISIBLE);
        expandText.setVisibility(View.GONE);

        // 恢复封面尺寸和位置
        LinearLayout.LayoutParams coverParams =
                new LinearLayout.LayoutParams(coverWidth, coverHeight);
        coverParams.gravity = Gravity.CENTER_HORIZONTAL;
        coverView.setLayoutParams(coverParams);

        // 恢复侧边栏尺寸和边距
        RelativeLayout.LayoutParams pdfParams =
                new RelativeLayout.LayoutParams(savedPanelWidth, savedPanelHeight);
        // The margins come from dimension resources in pixels. The side panel returns to the width
        // and height captured before entering fullscreen.
        pdfParams.setMargins(
                getResources().getDimensionPixelSize(R.dimen.panel_margin),
                getResources().getDimensionPixelSize(R.dimen.panel_top),
                0,
                getResources().getDimensionPixelSize(R.dimen.panel_bottom));
        sideContainer.setLayoutParams(pdfParams);

        // 恢复视频面板尺寸和背景
        LinearLayout.LayoutParams videoParams =
                new LinearLayout.LayoutParams(savedVideoWidth, savedVideoHeight);
        videoPanel.setLayoutParams(videoParams);
        videoPanel.setBackgroundResource(R.drawable.study_audiobg);
        // 恢复居中面板尺寸和位置
        RelativeLayout.LayoutParams centerParams =
                new RelativeLayout.LayoutParams(savedCenterWidth, savedCenterHeight);
        centerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        centerPanel.setLayoutParams(centerParams);
    }

    /**
     * Every tab change hides both hint texts. Only checking tv_vod returns to the main video: it
     * is restarted while the second video view is stopped and hidden.
     */
    public void setupTabListener() {
        // 监听导航标签切换
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                hintText.setVisibility(View.GONE);
                pageHintText.setVisibility(View.GONE);

                if (checkedId == R.id.tv_vod) {
                    videoView.start();
                    videoView.setVisibility(View.VISIBLE);
                    secondVideoView.stopPlayback();
                    secondVideoView.setVisibility(View.GONE);
                }
            }
        });
    }

    // seconds 为 0 时从保存的位置继续播放
    public void resumePlayback(final int seconds) {
        // Pauses and shows the paused icons first, so with no connection the video stays paused
        // with matching icons. getNetworkType values 1 and 2 decide between playing at once and
        // asking first; any other value shows a toast.
        videoView.pause();
        playButton.setImageResource(R.drawable.suspend);
        playIcon.setImageResource(R.drawable.play0000);

        if (httpUtils.getNetworkType() == 1) {
            // The value of seconds is only tested against zero. savedPosition, in milliseconds, is
            // used when seconds is 0 or savedPosition is nonzero. Only otherwise is the stored
            // lesson location read, in seconds, so a stored 120 seeks to 120000 ms.
            if (seconds == 0) {
                videoView.seekTo(savedPosition);
            } else if (savedPosition != 0) {
                videoView.seekTo(savedPosition);
            } else {
                int lastSeconds = dbHelper.getScoLessonLocation(scorm.getCourse_sco_id(), userCourseId);
                videoView.seekTo(lastSeconds * 1000);
            }
            videoView.start();

            playButton.setImageResource(R.drawable.start0000);
            playIcon.setImageResource(R.drawable.favour0000);

        } else if (httpUtils.getNetworkType() == 2) {
            // 移动网络下先询问用户
            ChoiceDialogBuilder dialog = new ChoiceDialogBuilder(activity);
            dialog.setTitle(R.string.tips);
            dialog.setMessage(R.string.cellular_network_msg);
            dialog.setPositiveButton(R.string.cancel,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
            dialog.setNegativeButton(R.string.study,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Makes the same seek choice as the type 1 branch, folded into one
                            // condition.
                            if (seconds == 0 || savedPosition != 0) {
                                videoView.seekTo(savedPosition);
                            } else {
                                int lastSeconds = dbHelper.getScoLessonLocation(scorm.getCourse_sco_id(), userCourseId);
                                videoView.seekTo(lastSeconds * 1000);
                            }
                            videoView.start();

                            playButton.setImageResource(R.drawable.start0000);
                            playIcon.setImageResource(R.drawable.favour0000);
                        }
                    });
            dialog.create().show();

        } else {
            AlertUtils.showToast(activity, R.string.network_disconnection,
                    Toast.LENGTH_SHORT);
        }
    }

    /**
     * Required by SeekBar.OnSeekBarChangeListener; all seek-bar work happens in onProgressChanged.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
