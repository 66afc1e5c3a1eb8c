/*
 * Uploads each user's study progress, kept in a local xUtils database, and clears it once the
 * server accepts it. getInstance creates the single helper only when the config preferences hold a
 * user_id; the helper then opens the database named after that id. startSync runs uploadStudySync
 * on a SyncTask when the local file exists and has studied lessons, and otherwise deletes the
 * file. uploadStudySync fetches a server time, signs it with the sync key, groups studied lessons
 * by course into JSON, encrypts it and posts it. The reply callback sets every session_time to 0
 * and then deletes the file once nothing counts as studied.
 */
package com.callerix.cloudclassroom_nxwy.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.google.gson.Gson;
import com.callerix.cloudclassroom_nxwy.MyApplication;
import com.callerix.cloudclassroom_nxwy.bean.CourseDataBean;
import com.callerix.cloudclassroom_nxwy.bean.CourseSco;
import com.callerix.cloudclassroom_nxwy.bean.Scorm;
import com.callerix.cloudclassroom_nxwy.bean.Scorm_data;
import com.callerix.cloudclassroom_nxwy.bean.StudySync;
import com.callerix.cloudclassroom_nxwy.bean.StudySyncBean;
import com.callerix.cloudclassroom_nxwy.tools.CryptoUtils;
import com.callerix.cloudclassroom_nxwy.tools.SessionStore;
import com.callerix.cloudclassroom_nxwy.tools.DigestUtil;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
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

public class StudySyncHelper {
	private Context context;
	private DbUtils db;
	/**
	 * Set once by getInstance; being volatile, the fully built helper is visible to every thread
	 * after the check.
	 */
	private static volatile StudySyncHelper instance = null;
	/**
	 * prefs is static and is reassigned both by getInstance and by the constructor.
	 */
	private static SharedPreferences prefs = null;
	/**
	 * syncResult starts as "0", which marks failure. It is overwritten only by the upload's reply
	 * callback.
	 */
	String syncResult = "0";

	private StudySyncHelper(Context context) {
		super();
		this.context = context;
		prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		String user_id = prefs.getString("user_id", "no");
		// The file is named user_id + "_CloudClassRoom.db". hasLocalDb and deleteLocalDbFiles
		// build the same name from MyApplication.stringValue instead, so they refer to this file
		// only when the two ids match.
		db = DbUtils.create(MyApplication.getAppContext(), user_id + "_CloudClassRoom.db");
	}

	/**
	 * 获得单例引用
	 * 
	 * @param context 上下文
	 * @return 单例的引用
	 */
	public static StudySyncHelper getInstance(Context context) {
		// Double-checked locking: the unlocked check skips the lock once the helper exists, and
		// the second check inside the lock stops two threads from both building one.
		if (instance == null) {
			synchronized (CourseDao.class) {
				if (instance == null) {
					prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
					// The default "no" stands for no stored user. In that case no helper is built
					// and null is returned, and a later call tries again.
					boolean isNeedInit = !prefs.getString("user_id", "no").equals("no");
					if (isNeedInit) {
						instance = new StudySyncHelper(context);
					}

				}
			}
		}
		return instance;
	}

	/**
	 * 查询已学课程的scorm
	 * @return 学习过的scorm
	 */
	public List<Scorm> listStudiedScorms() {
		List<Scorm> scorms = new ArrayList<Scorm>();
		try {
			// The raw SQL with group by course_id returns one row per course that has any lesson
			// with session_time above 0. For example, studied lessons in courses 5, 5 and 7 give
			// two rows.
			scorms = db.findAll(Scorm.class,
					"select * from scorm where scorm.session_time >0 group by course_id");
			if (scorms.size() > 0) {
				return scorms;
			}
		} catch (DbException e) {
			// On a database error the list stays the empty one created above.
			return scorms;
		}
		return scorms;
	}

	public List<Scorm> getScormsByCourse(int course_id) {
		List<Scorm> list = new ArrayList<Scorm>();
		try {
			// Lists every lesson of one course whose session_time is above 0. An error gives an
			// empty list.
			list = db.findAll(Selector.from(Scorm.class).where("session_time", ">", 0).and("course_id", "=", course_id));
			return list;
		} catch (DbException e) {
			e.printStackTrace();
			return list;
		}
	}

	public void startSync() {
		// When no lesson has study time there is nothing to send, so the local file is removed
		// instead.
		if (hasLocalDb() && listStudiedScorms().size() > 0) {
			new SyncTask().execute();
		} else {
			deleteLocalDbFiles();
		}
	}

	/**
	 * 获取进行同步的key，取解密结果中以冒号分隔的第三段
	 * @return 同步的key
	 */
	String getSyncKey() {
		// Reads the stored user info, decrypts it and returns the third ':'-separated field; for
		// example, "a:b:c:d" gives "c".
		String key = SessionStore.readUserInfo(MyApplication.context);
		try {
			// If decryption fails, the stored string itself is split below.
			key = SessionStore.decrypt("CloudStudy", key);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// A value with fewer than three fields makes [2] throw ArrayIndexOutOfBoundsException.
		return key.split(":")[2];
	}

	/**
	 * 上传已学习课程的数据
	 * @param user_id 用户id
	 * @return 接口返回数据
	 */
	String uploadStudySync(String user_id) {
		List<Scorm> list = listStudiedScorms();
		if (list.size() > 0) {
			StudySync study_sync = null;
			try {
				HttpUtils httpUtils1 = new HttpUtils();
				// The server time is fetched with a blocking call, so this method must run off the
				// main thread, which SyncTask provides.
				ResponseStream responseStream = httpUtils1.sendSync(HttpRequest.HttpMethod.POST,
						"https://edu.training.example/tm/device/datetime.do");
				// A status other than 200 skips the upload and returns the current syncResult.
				// Failures of the request itself are caught below and also end the method quietly.
				if (responseStream.getStatusCode() == 200) {
					String datatime = responseStream.readString();
					study_sync = new StudySync();
					study_sync.setDatatime(datatime);
					// The digest covers server time, then sync key, then the fixed suffix, joined
					// in that order.
					String sign = DigestUtil.digest(datatime + getSyncKey() + "CloudStudy");
					study_sync.setDigest(sign);
					study_sync.setUser_id(user_id);

					List<CourseSco> courses = new ArrayList<CourseSco>();
					CourseSco course_sco = null;
					for (int i = 0; i < list.size(); i++) {
						course_sco = new CourseSco();
						// Each list entry stands for a different course, because listStudiedScorms
						// groups rows by course_id.
						int course_id = list.get(i).getCourse_id();
						course_sco.setCourse_id(course_id);
						List<Scorm_data> scorm_datas = new ArrayList<Scorm_data>();

						// Only lessons with study time are sent, since getScormsByCourse keeps
						// rows whose session_time is above 0.
						List<Scorm> scos = getScormsByCourse(course_id);
						for (int j = 0; j < scos.size(); j++) {
							// Only the part after the first '_' is sent; for example, "12_345"
							// gives "345". An id with no '_' throws
							// ArrayIndexOutOfBoundsException.
							String sco_id = scos.get(j).getSco_id().split("_")[1];
							String last_learn_time = scos.get(j).getLast_learn_time();
							int learn_times = scos.get(j).getLearn_times();
							int lesson_location = scos.get(j).getLesson_location();
							int session_time = scos.get(j).getSession_time();

							Scorm_data scorm_data = new Scorm_data();
							scorm_data.setLast_learn_time(last_learn_time);
							scorm_data.setLearn_times(learn_times);
							scorm_data.setLesson_location(lesson_location);
							scorm_data.setSco_id(sco_id);
							scorm_data.setSession_time(session_time);

							scorm_datas.add(scorm_data);
						}
						course_sco.setScorm_data(scorm_datas);
						courses.add(course_sco);
					}

					study_sync.setCourse(courses);
					StudySyncBean study_sync_bean = new StudySyncBean();
					study_sync_bean.setStatus(1);
					study_sync_bean.setStudy_sync(study_sync);
					final String data = new Gson().toJson(study_sync_bean);
					// A Toast needs a thread with a Looper: shown from the main thread.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						public void run() {
							Toast t = Toast.makeText(MyApplication.context, data, Toast.LENGTH_SHORT);
							t.show();
						}
					});
					HttpUtils httpUtils = new HttpUtils();
					RequestParams params = new RequestParams();
					try {
						// If encryption fails, the data parameter is left out and the request is
						// still sent.
						params.addBodyParameter("data", CryptoUtils.encrypt(data));
					} catch (Exception e) {
						e.printStackTrace();
					}
					// send returns at once and the callback runs later. The value this method
					// returns is therefore syncResult as it stood before this reply, which is "0"
					// on the first run.
					httpUtils.send(HttpRequest.HttpMethod.POST, "https://edu.training.example/tm/device/study_sync.do", params,
							new RequestCallBack<String>() {
								@Override
								public void onSuccess(ResponseInfo<String> responseInfo) {
									// The raw reply is first stored, then replaced by its
									// decrypted form.
									syncResult = responseInfo.result;

									try {
										// A reply that fails to decrypt counts as a failed sync.
										syncResult = CryptoUtils.decrypt(syncResult);
									} catch (IOException e) {
										e.printStackTrace();
										syncResult = "0";
										return;
									} catch (Exception e) {
										e.printStackTrace();
										syncResult = "0";
										return;
									}

									CourseDataBean info = new Gson().fromJson(syncResult, CourseDataBean.class);
									// Success requires status 1 and a non-empty course list. Any
									// other reply keeps the local data for the next sync.
									if (info != null && info.getStatus() == 1 && info.getCourse().size() > 0) {
										// The server has the records: marked as sent (no study
										// time left), so they are not sent again.
										db.getDatabase().execSQL("update scorm set session_time = 0");
										// After the reset no lesson counts as studied, so this
										// check normally leads to deleting the file.
										if (!hasLocalDb() || listStudiedScorms().size() <= 0) {
											deleteLocalDbFiles();
										}
									}

								}

								@Override
								public void onFailure(HttpException error, String msg) {
									// A failed request leaves the local records untouched, so they
									// are sent again next time.
									syncResult = "0";
								}
							});
				}

			} catch (HttpException e) {

			} catch (IOException e) {
			}

		} else {
			// With no studied lessons there is nothing to upload, so the local file is removed.
			deleteLocalDbFiles();
		}

		return syncResult;
	}

	/**
	 * Deletes the user's database file and its -journal file from the app's databases directory,
	 * matching by exact file name.
	 */
	void deleteLocalDbFiles() {
		File file = new File(MyApplication.context.getApplicationInfo().dataDir + "/databases");
		File[] files = file.listFiles();

		for (int i = 0; i < files.length; i++) {
			// The last '/'-separated part of the absolute path is the file name.
			String[] paths = files[i].getAbsolutePath().split("/");
			String fileName = paths[paths.length - 1];
			if (fileName.equals(MyApplication.stringValue + "_CloudClassRoom.db")
					|| fileName.equals(MyApplication.stringValue + "_CloudClassRoom.db-journal")) {
				files[i].delete();
			}
		}
	}

	/**
	 * Reports whether the user's database file exists without opening it. A journal file alone
	 * does not count.
	 */
	public static boolean hasLocalDb() {
		File file = new File(MyApplication.context.getApplicationInfo().dataDir + "/databases");
		File[] files = file.listFiles();

		for (int i = 0; i < files.length; i++) {
			String[] paths = files[i].getAbsolutePath().split("/");
			String fileName = paths[paths.length - 1];
			if (fileName.equals(MyApplication.stringValue + "_CloudClassRoom.db")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Runs the upload on a background thread. result is never assigned, so doInBackground returns
	 * null and onPostExecute receives null.
	 */
	class SyncTask extends AsyncTask<String, Void, String> {
		String result = null;

		@Override 
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			return runSync(params);
		}

		@Override
		protected void onPostExecute(String result) {
			finishSync(result);
		}

		protected String runSync(String... params) {
			// The String returned by uploadStudySync is ignored here.
			uploadStudySync(MyApplication.stringValue);
			return result;
		}

		protected void finishSync(String result) {
			// This only calls AsyncTask's default onPostExecute, so nothing further happens on the
			// main thread after the upload.
			super.onPostExecute(result);
		}

	}

}
