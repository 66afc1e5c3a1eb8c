/*
 * Talks to the learning server through a static xUtils HttpUtils and reports the device's network
 * state. A lazily created singleton keeps the Context from its first getInstance call.
 * checkVersion blocks until the server replies. syncStudy blocks to fetch the server time, builds
 * the upload with buildStudySyncJson, encrypts it with CryptoUtils, and posts it asynchronously.
 * That reply is decrypted, applied to CourseDao progress and sync counters, and announced to open
 * screens through their static handlers. The latest outcome is kept in lastResponse, which is also
 * what syncStudy returns.
 */
package com.callerix.cloudclassroom_nxwy.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.callerix.cloudclassroom_nxwy.MyApplication;
import com.callerix.cloudclassroom_nxwy.bean.CourseData;
import com.callerix.cloudclassroom_nxwy.bean.CourseDataBean;
import com.callerix.cloudclassroom_nxwy.bean.CourseSco;
import com.callerix.cloudclassroom_nxwy.bean.Scorm_Sync;
import com.callerix.cloudclassroom_nxwy.bean.Scorm_data;
import com.callerix.cloudclassroom_nxwy.bean.StudySync;
import com.callerix.cloudclassroom_nxwy.bean.StudySyncBean;
import com.callerix.cloudclassroom_nxwy.database.CourseDao;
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

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class NetworkClient {

	private static NetworkClient instance ;
	/**
	 * Static, so getHttpUtils can rebuild it on demand. The constructor assigns it as well, and
	 * the constructor runs only once.
	 */
	private static HttpUtils httpUtils;
	
	/**
	 * Holds the decrypted reply of the latest study sync. It is "0" before any reply arrives and
	 * is reset to "0" after a failed upload or failed decryption.
	 */
	protected String lastResponse = "0";
	
	Context context;

	private NetworkClient(Context context) {
		this.context = context;
		httpUtils = new HttpUtils();
	}
	
	/**
	 * Once the instance exists, later calls ignore their context argument and keep the first one.
	 */
	public static NetworkClient getInstance(Context context) {
		if( instance == null ) {
			instance = new NetworkClient(context);
		}
		return instance;
	}
	
	public HttpUtils getHttpUtils() {
		if( httpUtils == null ) {
			httpUtils = new HttpUtils();
		}
		return httpUtils;
	}
	
	public boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager 
		= (ConnectivityManager) context.getSystemService( Context.CONNECTIVITY_SERVICE );
		// Any active network counts as available, whatever its connection state; when there is
		// none, the method returns false.
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();    
		if (activeNetInfo != null)    
		{    
		  return true;    
		}    
		else    
		{    
		  return false;    
		}
	}
	
	/**
	 * Returns 1 for Wi-Fi, or for mobile when MyApplication.flag is set; 2 for mobile otherwise; 0
	 * for any other type or when there is no network.
	 */
	public int getNetworkType(){
		int networkType  = 0;
		ConnectivityManager connectivityManager 
		= (ConnectivityManager) context.getSystemService( Context.CONNECTIVITY_SERVICE );
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();   
		if (activeNetInfo != null && (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE || activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI)){
			if( activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI || MyApplication.flag){
				networkType = 1;
			}else{
				networkType = 2;
			}
		}
		
		return networkType;
	}
	
	/**
	 * 版本检测
	 * @param version 版本号
	 * @return 返回检测结果
	 */
	public String checkVersion(String version){
		RequestParams params = new RequestParams();
		params.addBodyParameter("version", version);
		params.addBodyParameter("device", "2");
		
		try {
			// sendSync blocks the calling thread until the server answers, so this call belongs
			// off the main thread.
			ResponseStream responseStream 
			= getHttpUtils().sendSync(HttpRequest.HttpMethod.POST,"https://learning.example/tm/device/version_check.do",params);
			String result = responseStream.readString();
			if( result != null ){
				return result;
			}
			
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Returns null when the request fails or the body cannot be read.
		return null;
	}
	
	/**
	 * 与服务器进行同步学习信息
	 * 
	 * @param courseDao
	 * @param secret
	 * @param user_id
	 */
	public String syncStudy( CourseDao courseDao, String secret, String user_id) {
		// Step one is a blocking request for the server time. An HttpException or IOException here
		// abandons the sync and returns the current lastResponse.
		try {
			/**
			 * 先获取服务器的时间同步
			 */
			ResponseStream responseStream 
			= getHttpUtils().sendSync(HttpRequest.HttpMethod.POST,"https://learning.example/tm/device/datetime.do");
			// Only a 200 reply goes on to build and send the upload; any other status skips it and
			// returns lastResponse unchanged.
			if (responseStream.getStatusCode() == 200) {
				// The server's time string is placed in the payload and also fed into its digest.
				String json = buildStudySyncJson(courseDao, responseStream.readString(), secret, user_id);
				RequestParams params = new RequestParams();
				try {
					params.addBodyParameter("data",  CryptoUtils.encrypt(json));
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				// Asynchronous: the method returns at once, so its return value is whatever
				// lastResponse held before this upload's callback runs, for example "0" on the
				// very first sync.
				getHttpUtils().send(
						HttpRequest.HttpMethod.POST, "https://learning.example/tm/device/study_sync.do",
						params, new RequestCallBack<String>() {
	
							@Override
							public void onFailure(HttpException ex, String msg) {
								// 失败时置为0
								lastResponse = "0";
								return;
							}
	
							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								//get data
								lastResponse = responseInfo.result;
								// The reply is encrypted like the request. Any decryption failure
								// resets lastResponse to "0" and skips every database update.
								try {
									lastResponse = CryptoUtils
											.decrypt(lastResponse);
								} catch (IOException e) {
									e.printStackTrace();
									lastResponse = "0";
									return;
								} catch (Exception e) {
									e.printStackTrace();
									lastResponse = "0";
									return;
								}

								Gson gson = new Gson();
								CourseDataBean courseDataBean = gson
										.fromJson(lastResponse,
												CourseDataBean.class);
								// Status 1 marks a good reply; a null bean or any other status
								// leaves the database untouched.
								if (courseDataBean != null && courseDataBean.getStatus() == 1) {
									List<CourseData> data = courseDataBean
											.getCourse();
									if (data != null) {
										// For each course in the reply, saves the server's
										// progress and then resets its SCORM sync counters, both
										// keyed by course id and user-course id.
										for (int i = 0; i < data.size(); i++) {
											/**
											 * 更新学习进度
											 */
											courseDao
													.updateUserCourseProgress(
															data.get(i)
																	.getCourse_id(),
															data.get(i)
																	.getProgress(),
															data.get(i)
																	.getUser_course_id());
											/**
											 * 同步状态更新
											 */
											courseDao
													.resetScormSyncTimes(
															data.get(i)
																	.getCourse_id(),
															data.get(i)
																	.getUser_course_id()
															);
										}
										// Message 301 is sent whenever the course list is
										// non-null, even if it is empty. Each screen whose static
										// handler is null is skipped.
										if (CourseListActivity.messageHandler != null) {
											CourseListActivity.messageHandler
													.sendEmptyMessage(301);
										}
	
										if (ClassNewDetailActivity.refreshHandler != null) {
											ClassNewDetailActivity.refreshHandler
													.sendEmptyMessage(301);
										}
	
										if (ClassDetailActivity.reloadHandler != null) {
											ClassDetailActivity.reloadHandler
													.sendEmptyMessage(301);
										}
									}

								}
							}
						});
			}
		} catch (HttpException e) {
			// 获取服务器时间失败，放弃执行同步任务
			return lastResponse;
		} catch (IOException e) {
			// 获取服务器时间失败，放弃执行同步任务
			return lastResponse;
		}
		return lastResponse;
	}
	
	/**
	 * Builds the upload JSON from the local SCORM sync records. It makes one CourseSco per
	 * user-course group, each holding its active SCO entries, and wraps the result in a
	 * StudySyncBean with status 1.
	 */
	public static String buildStudySyncJson(	CourseDao courseDao, String datetime ,
												String secret, String user_id)
	{
		List<Scorm_Sync> userCourses = courseDao.findScormSyncsGroupedByUser();
		StudySync studySync = new StudySync();

		studySync.setDatatime(datetime);
		// The digest covers the server time, the secret and a fixed suffix joined in that order,
		// so its value changes with every server time.
		studySync.setDigest(DigestUtil
				.digest(datetime + secret + "CloudStudy"));
		studySync.setUser_id(user_id);

		List<CourseSco> courseScos = new ArrayList<CourseSco>();

		for (int i = 0; i < userCourses.size(); i++) {
			CourseSco courseSco = new CourseSco();
			int currCourseId = userCourses.get(i).getCourse_id();
			int currUserCourseId = userCourses.get(i).getUser_course_id();
			courseSco.setCourse_id(currCourseId);
			courseSco.setUser_course_id(currUserCourseId);
			List<Scorm_Sync> scoSyncs = courseDao
					.findActiveScormSyncsOf(currCourseId, currUserCourseId);

			List<Scorm_data> scormDataList = new ArrayList<Scorm_data>();

			for (int j = 0; j < scoSyncs.size(); j++) {
				Scorm_data scormData = new Scorm_data();
				String scoid = "";
				String last_learn_time = "";
				int learn_times = 0;
				int lesson_location = 0;
				int session_time = 0;

				String sco_id = scoSyncs.get(j).getCourse_sco_id();

				// Stored SCO ids carry a course-id prefix, and every occurrence of "<courseId>_"
				// is removed; for example, course 12 turns "12_sco3" into "sco3".
				scoid = courseDao.getScoId(sco_id);
				scoid = scoid.replace(currCourseId + "_", "");

				last_learn_time = scoSyncs.get(j).getLast_learn_time();
				// A null or empty last-learn time is sent as the current time instead.
				if (last_learn_time == null
						|| TextUtils.isEmpty(last_learn_time)) {
					last_learn_time = DateUtil.getCurrentTime();
				}
				learn_times = scoSyncs.get(j).getLearn_times();
				lesson_location = scoSyncs.get(j).getLesson_location();
				session_time = scoSyncs.get(j).getSession_time();

				scormData.setLast_learn_time(last_learn_time);
				scormData.setLearn_times(learn_times);
				scormData.setLesson_location(lesson_location);
				scormData.setSco_id(scoid);
				scormData.setSession_time(session_time);
				scormDataList.add(scormData);
			}
			courseSco.setScorm_data(scormDataList);
			courseScos.add(courseSco);
		}
		studySync.setCourse(courseScos);

		// json
		StudySyncBean syncBean = new StudySyncBean();
		syncBean.setStatus(1);
		syncBean.setStudy_sync(studySync);
		return new Gson().toJson(syncBean);
	}
}
