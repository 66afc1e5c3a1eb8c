/*
 * Shows the teaching resources of one class in an online list and an offline list, plus a device
 * storage bar for the offline list. onCreate reads the class id and wires the views. When the
 * network is up, it downloads the resource JSON to a per-class file, and
 * ClassListStore.saveResources stores it through dbHelper. The list is always filled from
 * dbHelper.findResources, filtered by the current mode. With no network, or after a failed
 * download, the list shows whatever dbHelper already holds. Switching the radio group only queries
 * dbHelper again and never starts a download.
 */
package com.callerix.cloudclassroom_nxwy.ui;

import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callerix.cloudclassroom_nxwy.MyApplication;
import com.callerix.cloudclassroom_nxwy.R;
import com.callerix.cloudclassroom_nxwy.adapter.DownloadAdapter;
import com.callerix.cloudclassroom_nxwy.bean.Resource;
import com.callerix.cloudclassroom_nxwy.tools.ClassListStore;
import com.callerix.cloudclassroom_nxwy.tools.FileUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TeachResActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.iv_back)	
	ImageView backButton;
	
	@ViewInject(R.id.tv_title)	
	TextView titleText;
	
	@ViewInject(R.id.pb_size)	
	ProgressBar sizeProgressBar;
	
	@ViewInject(R.id.pb_tv)	
	TextView progressText;
	
	@ViewInject(R.id.mList)	
	ListView listView;
	
	@ViewInject(R.id.rg_study)	
	RadioGroup studyRadioGroup;
	
	@ViewInject(R.id.online)	
	RadioButton onlineButton;
	
	@ViewInject(R.id.download_bottom)	
	RelativeLayout downloadBottomLayout;
	
	private DownloadAdapter resourceAdapter;
	/**
	 * Id from the launching intent's "bun" bundle; it names the JSON file, is sent as relation_id
	 * and filters every findResources query.
	 */
	private String classUuid;
	/**
	 * Download target, e.g. <user json dir>/abc_resource.json for uuid abc.
	 */
	private String resourceFilePath;
	private List<Resource> resources = new ArrayList<Resource>();
	/**
	 * Starts true, so the first query, made before any radio change, asks for online resources.
	 */
	private boolean isOnline = true;	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teach_res);
		
		ViewUtils.inject(this);
		titleText.setText(R.string.teachsource);
		// The launching intent must carry a "bun" bundle; getBundleExtra returns null without one,
		// and this line then throws.
		classUuid = getIntent().getBundleExtra("bun").getString("uuid");
		resourceFilePath = MyApplication.getUserJsonDir() + "/" + classUuid + "_resource.json";

		// 图标监听
		backButton.setOnClickListener(this);
		// Created before the download starts because onSuccess needs it to move the downloaded
		// file into dbHelper.
		dataHelper = new ClassListStore(this);
    	// Starts on an empty list; every later fill goes through setResources together with the
    	// current mode.
    	resourceAdapter = new DownloadAdapter(this, resources);
    	listView.setAdapter(resourceAdapter);
		studyRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				switch (arg1) {
				case R.id.online:
					isOnline = true;
					// Online hides the storage bar; offline shows it and recomputes its figures on
					// every switch to that tab.
					downloadBottomLayout.setVisibility(View.GONE);
					onlineButton.setTextAppearance(TeachResActivity.this, R.style.RadioButtonCheck);
					// Reassigning the field and passing it in keeps the activity and the adapter
					// on the same list.
					resources = dbHelper.findResources(classUuid, isOnline);
					resourceAdapter.setResources(resources, isOnline);
					break;

				case R.id.offline:
					isOnline = false;
					downloadBottomLayout.setVisibility(View.VISIBLE);
					// 加载用户空间
					showStorageUsage();
					resources = dbHelper.findResources(classUuid, isOnline);
					resourceAdapter.setResources(resources, isOnline);
					break;

				default:
					break;
				}
			}
		});
		// The loading dialog stays up until one of the download callbacks dismisses it.
		if (httpUtils.isNetworkAvailable()) {
			loadingDialog.show();
			downloadResource(classUuid);
		} else {
			resources = dbHelper.findResources(classUuid, isOnline);
			resourceAdapter.setResources(resources, isOnline);
		}

	}

	/**
	 * 下载资源信息
	 * **/
	private void downloadResource(String cid) {
		RequestParams params = new RequestParams();
		// Sent as the form field relation_id; the response body is saved to resourceFilePath.
		params.addBodyParameter("relation_id", classUuid);
		httpUtils.getHttpUtils().download(
				HttpRequest.HttpMethod.POST, "https://portal.example/tm/device/resource.do", resourceFilePath, params, false, new RequestCallBack<File>() {

					@Override
					public void onSuccess(ResponseInfo<File> arg0) {
						loadingDialog.dismiss();
						// Stores the parsed file through dbHelper before the query, so the list
						// reflects the new download.
						dataHelper.saveResources(resourceFilePath, classUuid,
								dbHelper);
						resources = dbHelper.findResources(classUuid, isOnline);
						resourceAdapter.setResources(resources, isOnline);
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						loadingDialog.dismiss();
						// On failure the list falls back to what dbHelper already stored for this
						// class and mode.
						resources = dbHelper.findResources(classUuid, isOnline);
						resourceAdapter.setResources(resources, isOnline);
						listView.setAdapter(resourceAdapter);
					}
				});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		
			case R.id.iv_back : //返回 
				finish();
				break;	
		}		
	}
	
	// 加载用户空间
	public void showStorageUsage(){
		// Measures the whole external storage volume, not only this app's files.
		StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
		long blockSize = statFs.getBlockSize();//每个block的大小
		long totalBlocks = statFs.getBlockCount();//一共有多少个Block
		long availableBlocks = statFs.getAvailableBlocks();//可用的Block的数量
		// Block count times block size gives bytes, e.g. 1,000,000 blocks of 4096 bytes is
		// 4,096,000,000 bytes.
		long totalMemory = totalBlocks*blockSize;
		long availableMemory = availableBlocks*blockSize;
		
		//已下载的缓存大小
		long downloadSize = FileUtils.getDownloadedSize();
		
		
		//格式化输出可用空间
		String availableText = Formatter.formatFileSize(activityContext, availableMemory);
		String downloadedText = Formatter.formatFileSize(activityContext, downloadSize);
		Formatter.formatFileSize(activityContext, totalMemory-downloadSize-availableMemory);
		progressText.setText("已下载:"+downloadedText+"/可用:"+availableText);
		
		//已用空间的百分比
		long percentage = (totalMemory - availableMemory)*100/totalMemory;
		
		sizeProgressBar.setMax(100);
		// The value lies between 0 and 100, so narrowing it to int loses nothing.
		sizeProgressBar.setProgress(new Long(percentage).intValue());
	}
	
	

}
