/*
 * Talks to the learning server and reports on connectivity through one lazily created instance
 * that shares a static xUtils HttpUtils. Most calls are blocking POSTs: photo like and delete,
 * crash reports, version checks, and JSON downloads into the user JSON directory via getFile.
 * Study sync works differently: syncStudyRecord gets the server time, builds a payload from
 * MyDbHelper with getSyncJson, encrypts it with DesUtil and posts it asynchronously. The callback
 * decrypts the reply, writes course progress back to the database, sends message 301 to the static
 * screen handlers, and leaves its outcome in sync_result.
 */
package com.callerix.cloudclassroom_nxwy.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.callerix.cloudclassroom_nxwy.MyApplication;
import com.callerix.cloudclassroom_nxwy.bean.CourseData;
import com.callerix.cloudclassroom_nxwy.bean.CourseDataBean;
import com.callerix.cloudclassroom_nxwy.bean.CourseSco;
import com.callerix.cloudclassroom_nxwy.bean.Scorm_Sync;
import com.callerix.cloudclassroom_nxwy.bean.Scorm_data;
import com.callerix.cloudclassroom_nxwy.bean.StudySync;
import com.callerix.cloudclassroom_nxwy.bean.StudySyncBean;
import com.callerix.cloudclassroom_nxwy.db.MyDbHelper;
import com.callerix.cloudclassroom_nxwy.ui.ClassDetailActivity;
import com.callerix.cloudclassroom_nxwy.ui.ClassNewDetailActivity;
import com.callerix.cloudclassroom_nxwy.ui.CourseListActivity;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 该工具类提供与网络访问相关的一些重要操作，保证网络访问的正常进行
 */
public class NetWorkUtil {
	/**
	 * Context from the first getInstance call, used for connectivity lookups.
	 */
	Context context;

	private static NetWorkUtil instance;
	/**
	 * Static and shared across calls; the constructor replaces it, and getHttp recreates it when
	 * null.
	 */
	private static HttpUtils httpUtils;

	/**
	 * Written by the study-sync callback when it completes and returned by syncStudyRecord; starts
	 * as "0".
	 */
	protected String	sync_result	= "0";

	private	NetWorkUtil(Context context){
		super();
		this.context = context;
		httpUtils = new HttpUtils();
	}

	/**
	 * Only the first caller's Context is stored; the Context argument of later calls is ignored.
	 */
	public static NetWorkUtil getInstance(Context context){
		if(instance == null){
			instance = new NetWorkUtil(context);
		}
		return instance;
	}
	
	public HttpUtils getHttp(){
		if(httpUtils == null){
			httpUtils = new HttpUtils();
		}
		return httpUtils;
	}

	// 点赞
	public String clickFavour(String photo_id,
			String user_id, String relation_id)throws Exception {
		// Stays "0" unless the server answers 200. Exceptions from sendSync or readString
		// propagate to the caller.
		String result = "0";
		RequestParams params = new RequestParams();
		params.addBodyParameter("relation_id","" + relation_id);
		params.addBodyParameter("user_id",user_id + "");
		params.addBodyParameter("photo_id",photo_id);
		
		String url = "http://api.learning.example/tm/device/photo!zan.do";
		
		// sendSync blocks the calling thread, so this must not run on the Android main thread.
		ResponseStream r = getHttp().sendSync(HttpRequest.HttpMethod.POST, url, params);
		if (r.getStatusCode() == 200) {
			result = r.readString();
		 }
		
		return result;
	}

	// 删除图片
	public String deletePhoto(String photo_id, String user_id,
			String relation_id) throws Exception {
		// Same request shape as clickFavour, sent to the delete endpoint; a non-200 answer returns
		// "0".
		String result = "0";
		RequestParams params = new RequestParams();
		params.addBodyParameter("relation_id","" + relation_id);
		params.addBodyParameter("user_id",user_id + "");
		params.addBodyParameter("photo_id",photo_id);
		
		String url = "http://api.learning.example/tm/device/photo!delete.do";
		ResponseStream r = getHttp().sendSync(HttpRequest.HttpMethod.POST, url, params);
		if (r.getStatusCode() == 200) {
			result = r.readString();
		}
		
		return result;
	}


	/**
	 * 判断网络是否可用 true:可用 false:不可用
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Any non-null active network counts as available; its connected state is not checked.
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info != null) { // 当前网络是连接的
			return true;

		} else {
			return false;
		}
	}

	/**
	 * 判断是否移动网络(手机连接的GPRS) 返回值： 0 表示当前无网络连接 1 表示使用WIFI 2 表 示使用GPRS
	 */
	public int isMPNetwork() {
		// Returns 0 with no active network, and 1 for Wi-Fi. Mobile gives 1 when
		// MyApplication.IsGPRS is true and 2 when it is false. Any other network type also returns
		// 0.
		int flag = 0;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null) {
			return flag;
		}
		if (info.getType() == ConnectivityManager.TYPE_MOBILE
				|| info.getType() == ConnectivityManager.TYPE_WIFI) { // 移动网络
			flag = 1;
			if (!(info.getType() == ConnectivityManager.TYPE_WIFI)
					&& !MyApplication.IsGPRS) {

				flag = 2;
			}
		}
		return flag;
	}

	/**
	 * 判断网络类型
	 * 
	 * @return true表示当前网络为wifi
	 */
	public static boolean isWifi(Context context) {
		boolean flag = false;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager and no active network both give false.
		if (cm == null) {
			return flag;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) { // 当前使用wifi
			flag = true;

		}
		return flag;
	}

	/**
	 * 判断网络类型
	 * 
	 * @return true表示当前网络为移动网络
	 */
	public static boolean isMobile(Context context) {
		boolean flag = false;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return flag;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE) { // 当前使用2G/3G
			flag = true;

		}
		return flag;
	}

	// 上传异常
	public void putCatchException(String exception) {
		// The response is ignored and an HttpException is only printed, so reporting never throws
		// to the caller.
		RequestParams params = new RequestParams();
		params.addBodyParameter("exception",exception);
		params.addBodyParameter("device","2");
		
		String url = "http://api.learning.example/tm/device/exception!push.do";
		try {
			getHttp().sendSync(HttpRequest.HttpMethod.POST, url, params);
		} catch (HttpException e) {
			e.printStackTrace();
		}
	}

	// 检查更新
	public String checkUpdateVersion(String version_code) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("version",version_code);
		params.addBodyParameter("device","2");
		
		String url = "http://api.learning.example/tm/device/version_check.do";
		String result = null;
		try {
			// The status code isn't checked, so any readable body is returned. HttpException or
			// IOException leaves the result null.
			ResponseStream r = getHttp().sendSync(HttpRequest.HttpMethod.POST, url, params);
			String response = r.readString();
			if (response != null) {
				result = response;
			}
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;

	}

	// 下载文件到指定路径，请求未抛出异常即返回1
	public Integer getFile(String filePath, String url, RequestParams p2) {
		// A non-200 answer skips writing the file.
		Integer result = 0;
		try {
			ResponseStream r = getHttp().sendSync(HttpRequest.HttpMethod.POST, url,
					p2);
			if (r.getStatusCode() == 200) {
				r.readFile(filePath);
			}
			result = 1;
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return result;
	}

	// 下载全部群组列表
	public Integer downloadGroup(String user_id) {
		// Writes group.json in the user JSON directory and returns getFile's 0 or 1.
		String filePath = MyApplication.getUserJsonDir() + "/group.json";
		RequestParams rp = new RequestParams();
		rp.addBodyParameter("user_id",user_id);
		
		return getFile(filePath,
				"http://api.learning.example/tm/device/group!list.do", rp);
	}

	// 请求网络得到每个群组有多少成员
	public Integer downloadGroupUser(String group_id, String group_name,
			boolean isGroup) {
		String filePath = MyApplication.getUserJsonDir() + "/" + group_name
				+ "_user.json";
		// group_name becomes part of the file name, so a name such as "../x" would resolve outside
		// the JSON directory. Such paths return 0 before any request is made.
		if (!isInsideDir(MyApplication.getUserJsonDir(), filePath)) {
			return 0;
		}

		// When isGroup is false, class_id is posted to the class member endpoint; when true,
		// group_id is posted to the group member endpoint.
		if (!isGroup) {
			RequestParams rp = new RequestParams();
			rp.addBodyParameter("class_id",group_id);

			return getFile(filePath,
					"http://api.learning.example/tm/device/clazz!user.do", rp);

		} else {
			RequestParams rp = new RequestParams();
			rp.addBodyParameter("group_id",group_id);

			return getFile(filePath,
					"http://api.learning.example/tm/device/group!user.do", rp);

		}
	}

	/**
	 * Canonical paths resolve ".." and symlinks before comparing. The separator is appended so a
	 * base of /data/json does not accept /data/json2/x. The base itself also fails, since the
	 * target must extend past the separator. IOException gives false.
	 */
	private static boolean isInsideDir(String baseDir, String filePath) {
		try {
			String base = new File(baseDir).getCanonicalPath();
			String target = new File(filePath).getCanonicalPath();
			return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Three stages: a blocking POST for the server time, building and encrypting the payload, then
	 * an asynchronous POST whose callback applies the returned progress to dbHelper.
	 */
	public String syncStudyRecord(final MyDbHelper dbHelper, String salt,final String user_id) {
		String datatime;

		try {
			 String url1 =
			"http://api.learning.example/tm/device/datetime.do";
			// A non-200 answer to the time request skips the upload and returns the current
			// sync_result.
			ResponseStream r = getHttp().sendSync(HttpRequest.HttpMethod.POST, url1);

			if (r.getStatusCode() == 200) {
				datatime = r.readString();// 服务器时间

				// The server time feeds both the payload and its MD5 digest in getSyncJson.
				String postData = getSyncJson(dbHelper, datatime, salt, user_id);

				RequestParams params = new RequestParams();
				
				Log.e("result", postData);
				try {
					// The payload is encrypted with DesUtil and posted as the data field.
					params.addBodyParameter("data", DesUtil.encrypt(postData));
				} catch (Exception e1) {
					e1.printStackTrace();
				} // 加密


				 String url2 =
				 "http://api.learning.example/tm/device/study_sync.do";
				
				// send is asynchronous, so the method returns before this callback runs. The value
				// returned below is therefore sync_result from an earlier sync, or "0" the first
				// time.
				getHttp().send(HttpRequest.HttpMethod.POST, url2, params,
						new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException arg0,
									String arg1) {

								sync_result = "0";

							}

							@Override
							public void onSuccess(ResponseInfo<String> arg0) {

								sync_result = arg0.result;
								// sync_result是同步结果网络返回的内容
								// 同步网络后相应的数据库应该进行进度等同步
								try {
									// A decryption failure resets sync_result to "0" and returns
									// before any database change.
									sync_result = DesUtil.decrypt(sync_result); // 解码
								} catch (IOException e) {
									e.printStackTrace();
									sync_result = "0";
									return;
								} catch (Exception e) {
									e.printStackTrace();
									sync_result = "0";
									return;
								}
								Gson gson = new Gson();

								CourseDataBean courseDataBean = gson
										.fromJson(sync_result,
												CourseDataBean.class);

								 // Status 1 means the upload was accepted. Each returned course
								 // then overwrites local progress and SCO time for its course_id
								 // and user_course_id.
								 if (courseDataBean != null && courseDataBean.getStatus() == 1){//上传同步成功
									List<CourseData> course_list = courseDataBean.getCourse();
									 if (course_list != null) {//同步数据不为空		
										 for (int i = 0; i < course_list.size(); i++) {
											dbHelper.setCourseProgress(course_list.get(i).getCourse_id(),	course_list.get(i).getProgress(),course_list.get(i).getUser_course_id());
											dbHelper.setScoTime(course_list.get(i).getCourse_id(),course_list.get(i).getUser_course_id());
										 }
											//更新界面数据
											if (CourseListActivity.mHandler != null){
												CourseListActivity.mHandler.sendEmptyMessage(301);
											}
											if (ClassNewDetailActivity.mClassHandler != null){
												ClassNewDetailActivity.mClassHandler.sendEmptyMessage(301);
											}
											if (ClassDetailActivity.mHandler != null){

												ClassDetailActivity.mHandler.sendEmptyMessage(301);
											}
									}
								}
							}

						});

			}

		} catch (HttpException e) {
			// Network errors return the current sync_result without changing it.
			return sync_result;
		} catch (IOException e) {
			return sync_result;
		}

		return sync_result;
	}

	/**
	 * 封装同步的json数据
	 */
	public static String getSyncJson(MyDbHelper dbHelper,String datatime,String salt,String user_id){
		List<Scorm_Sync> courseID = dbHelper.getCourseID();
		StudySync syncBatch = new StudySync();
		syncBatch.setDatatime(datatime);
		// The digest is the MD5 of the server time, the salt and a fixed suffix, concatenated in
		// that order.
		String tempString = MD5.toMd5(datatime + salt + "CloudStudy");
		String digestString = tempString;
		syncBatch.setDigest(digestString);

		syncBatch.setUser_id(user_id);
		List<CourseSco> courseSco_list = new ArrayList<>();//同步时课程学习情况列表
		for (int i = 0; i < courseID.size(); i++) {
			CourseSco courseSco = new CourseSco();
			int course_id = courseID.get(i).getCourse_id();
			int user_course_id = courseID.get(i).getUser_course_id();
			courseSco.setCourse_id(course_id);
			courseSco.setUser_course_id(user_course_id);

			List<Scorm_Sync> courseScos = dbHelper.getInfo(course_id, user_course_id);//课程有多少SCO
			List<Scorm_data> scorm_datas = new ArrayList<>();
			for (int j = 0; j < courseScos.size(); j++) {
				Scorm_data sd = new Scorm_data();
				String sco_ids = dbHelper.getScoID(courseScos.get(j)
						.getCourse_sco_id());
				// Strips the course prefix: with course_id 12, "12_3" becomes "3".
				String sco_id = sco_ids.replace(course_id + "_", "");//sco_id
				String last_learn_time = courseScos.get(j)
						.getLast_learn_time();//学习时间
				// A null or empty last learn time is replaced by the current local time in
				// yyyy-MM-dd HH:mm:ss format.
				if (last_learn_time == null || TextUtils.isEmpty(last_learn_time)){
					last_learn_time = DateUtil.getCurrentTime();
				}
				int learn_times = courseScos.get(j).getLearn_times();
				int lesson_location = courseScos.get(j).getLesson_location();
				int session_time = courseScos.get(j).getSession_time();
				sd.setLast_learn_time(last_learn_time);
				sd.setLearn_times(learn_times);
				sd.setLesson_location(lesson_location);
				sd.setSco_id(sco_id);
				sd.setSession_time(session_time);
				scorm_datas.add(sd);

			}
			courseSco.setScorm_data(scorm_datas);
			courseSco_list.add(courseSco);

		}
		syncBatch.setCourse(courseSco_list);
		StudySyncBean studySyncBean = new StudySyncBean();
		studySyncBean.setStatus(1);
		studySyncBean.setStudy_sync(syncBatch);//最终的bean
		return new Gson().toJson(studySyncBean);
	}
}
