/*
 * Shows a grid of teachers split into four categories with tabs, and opens a teacher's course list
 * on tap. onCreate builds four empty lists and marks the tab given by the intent's teacherType
 * (default 1). It then fetches teacher_more.json when online, or reads the cached file offline;
 * both download outcomes end in loadTeachers. loadTeachers parses the JSON with Gson and sorts
 * teachers into the lists by their teacher_type text. It then calls showTeacherType, which points
 * the shared adapter at the current tab's list. Tabs 1 to 4 map to abroad, lobby, nosocomial and
 * guowaimingshi.
 */
package com.callerix.cloudclassroom_nxwy.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.callerix.cloudclassroom_nxwy.MyApplication;
import com.callerix.cloudclassroom_nxwy.R;
import com.callerix.cloudclassroom_nxwy.adapter.TeacherGridAdapter;
import com.callerix.cloudclassroom_nxwy.bean.Teacher;
import com.callerix.cloudclassroom_nxwy.bean.TeacherMore;
import com.callerix.cloudclassroom_nxwy.tools.AlertUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TeacherMoreActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * A single file for this screen under the user JSON dir; downloads write it and loadTeachers
	 * reads it.
	 */
	private String teacherFilePath;
	private ImageView backButton; //返回按钮
	private RelativeLayout tab1Layout;
	private RelativeLayout tab2Layout;
	private RelativeLayout tab3Layout;
	private RelativeLayout tab4Layout;

	private View line1;
	private View line2;
	private View line3;
	private View line4;

	private TextView nosocomialText; //院内text
	private TextView lobbyText; //大讲堂text
	private TextView abroadText; //海外text
	private TextView guowaimingshiText; //国外名师text
	
	private TeacherGridAdapter teacherAdapter; //教师列表的数据适配器
	/**
	 * The category lists are filled only by loadTeachers, which adds to them without clearing them
	 * first.
	 */
	private List<Teacher> nosocomialTeachers; 
	private List<Teacher> lobbyTeachers;
	private List<Teacher> abroadTeachers;
	private List<Teacher> guowaimingshiTeachers;
	
	private GridView teacherGridView; //教师列表
	/**
	 * Current tab, 1 to 4; loadTeachers reuses it so the right list shows once data arrives.
	 */
	private int teacherType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teacher_more);
		teacherFilePath = MyApplication.getUserJsonDir()+"/teacher_more.json";
		
		nosocomialTeachers = new ArrayList<>();
		lobbyTeachers = new ArrayList<>();
		abroadTeachers = new ArrayList<>();
		guowaimingshiTeachers = new ArrayList<>();
		
		//初始化控件
		initViews();
		// At this point the adapter does not exist yet, so this call only sets underlines and
		// label styles.
		teacherType = getIntent().getIntExtra("teacherType", 1);
		showTeacherType(teacherType);
		// The grid starts on the tab 1 list; loadTeachers later switches it to the requested tab's
		// list.
		teacherAdapter = new TeacherGridAdapter(activity, abroadTeachers, 2);
		teacherGridView.setAdapter(teacherAdapter);
		
		teacherGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getItem returns the teacher from whichever list the adapter currently shows.
				Teacher teacher = (Teacher)teacherAdapter.getItem(position);
				Intent intent = new Intent(activity, CourseListActivity.class);
				// Extras for CourseListActivity: type 11, the teacher's id and name, and a title
				// text.
				intent.putExtra("type", 11);
				intent.putExtra("teacher_id", teacher.getId());
				intent.putExtra("teacher_name", teacher.getTeacher_name());
				intent.putExtra("name", "课程列表");
				startActivity(intent);
			}
			
		});

		if (httpUtils.isNetworkAvailable()) {
			loadingDialog.show();
			downloadTeachers();
		} else {
			// When offline, the grid shows the last downloaded file and an alert about the missing
			// network.
			loadTeachers();
			AlertUtils.showAlert(activity, R.string.network_not_available);	
		}
		
			

	}
	
		//初始化控件并设置监听
		public void initViews() {
			//返回按钮
			backButton = (ImageView)findViewById(R.id.iv_back);
			//海外
			tab1Layout = (RelativeLayout)findViewById(R.id.linearLayout01);
			//大讲堂
			tab2Layout = (RelativeLayout)findViewById(R.id.linearLayout02);
			//院内
			tab3Layout = (RelativeLayout)findViewById(R.id.linearLayout03);
			//国外名师
			tab4Layout = (RelativeLayout)findViewById(R.id.linearLayout04);
			
			line1 = findViewById(R.id.line01);
			line2 = findViewById(R.id.line02);
			line3 = findViewById(R.id.line03);
			line4 = findViewById(R.id.line04);
			
			nosocomialText = (TextView)findViewById(R.id.tv_nosocomial);
			lobbyText = (TextView)findViewById(R.id.tv_lobby);
			abroadText = (TextView)findViewById(R.id.tv_abroad);
			guowaimingshiText = (TextView)findViewById(R.id.tv_guowaimingshi);
			teacherGridView = (GridView)findViewById(R.id.gview);
			
			tab1Layout.setOnClickListener(this);
			tab2Layout.setOnClickListener(this);
			tab3Layout.setOnClickListener(this);
			tab4Layout.setOnClickListener(this);
			
			backButton.setOnClickListener(this);
		}	
		
		public void downloadTeachers() {
			// Fetches the URL with no parameters and saves the response to teacherFilePath.
			httpUtils.getHttpUtils().download("https://portal.example/tm/device/teacher.do", teacherFilePath,
					new RequestCallBack<File>() {
						@Override
						public void onSuccess(ResponseInfo<File> arg0) {
							loadingDialog.dismiss();
							loadTeachers();
						}

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							loadingDialog.dismiss();
							// A failure also reads the file, so an earlier download still shows.
							loadTeachers();
						}
					});

		}
		public void loadTeachers(){
			String json = dataHelper.readTeacherJson(teacherFilePath);
			// Gson returns null for a null or empty string, which leads to the error toast below.
			TeacherMore teacherMore = new Gson().fromJson(json, TeacherMore.class);
			
			if (teacherMore != null) {
				// Only status 1 fills the lists; any other status leaves them as they were but
				// still refreshes the grid.
				if (teacherMore.getStatus() == 1) {
					List<Teacher> teachers = teacherMore.getTeacher();
					String typeName = "";
					Teacher teacher = null;
					for (int i = 0; i < teachers.size(); i++) {
						typeName = teachers.get(i).getTeacher_type();
						teacher = teachers.get(i);
						// Matching is against localized string resources; a type text that matches
						// none of the four categories is dropped.
						if (typeName
								.equals(getResources().getString(
										R.string.nosocomial))) {
							nosocomialTeachers.add(teacher);
						} else if (typeName.equals(getResources()
								.getString(R.string.lobby))) {
							lobbyTeachers.add(teacher);
						} else if (typeName.equals(activity.getResources()
								.getString(R.string.abroad))) {
							abroadTeachers.add(teacher);
						} else if (typeName.equals(activity.getResources()
								.getString(R.string.guowaimingshi))) {
							guowaimingshiTeachers.add(teacher);
						}
					}
				}
				// Refreshes the adapter with the list of the tab chosen before or during the
				// download.
				showTeacherType(teacherType);
			} else {
				AlertUtils.showToast(activity, R.string.getdata_err, Toast.LENGTH_SHORT);
			}
		}


		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.iv_back:
				finish();
				break;
				
			// linearLayout01 to linearLayout04 correspond to tab numbers 1 to 4.
			case R.id.linearLayout01:
				showTeacherType(1);
				break;
				
			case R.id.linearLayout02:
				showTeacherType(2);
				break;
				
			case R.id.linearLayout03:
				showTeacherType(3);
				break;
				
			case R.id.linearLayout04:
				showTeacherType(4);
				break;
			default:
				break;
			}
			
		}
		
		/**
		 * Shows exactly one underline and one highlighted label for tabs 1 to 4, and keeps the tab
		 * for the list's reply. The null check lets onCreate call this before the adapter exists.
		 * Any other number hides every underline and keeps the current list.
		 */
		private void showTeacherType(int teacherType) {
			this.teacherType = teacherType;
			line4.setVisibility(teacherType == 4?View.VISIBLE:View.GONE);
			line3.setVisibility(teacherType == 3?View.VISIBLE:View.GONE);
			line2.setVisibility(teacherType == 2?View.VISIBLE:View.GONE);
			line1.setVisibility(teacherType == 1?View.VISIBLE:View.GONE);
			
			guowaimingshiText.setTextAppearance(activity, (teacherType == 4)?
					R.style.VariableCheck_date:R.style.Variable_date_black);
			abroadText.setTextAppearance(activity, (teacherType == 1)?
					R.style.VariableCheck_date:R.style.Variable_date_black);
			nosocomialText.setTextAppearance(activity, (teacherType == 3)?
					R.style.VariableCheck_date:R.style.Variable_date_black);
			lobbyText.setTextAppearance(activity, (teacherType == 2)?
					R.style.VariableCheck_date:R.style.Variable_date_black);
			
			
			if(teacherAdapter != null){
				switch (teacherType) {
				case 1:
					this.teacherAdapter.setTeachers(abroadTeachers);
					break;
					
				case 2:
					this.teacherAdapter.setTeachers(lobbyTeachers);
					break;
					
				case 3:
					this.teacherAdapter.setTeachers(nosocomialTeachers);
					break;
					
				case 4:
					this.teacherAdapter.setTeachers(guowaimingshiTeachers);
					break;

				default:
					break;
				}
			}
			
		}

}
