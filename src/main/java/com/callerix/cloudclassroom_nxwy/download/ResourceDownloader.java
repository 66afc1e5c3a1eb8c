/*
 * Starts a single resource file download into the app's resource directory, marks the resource as
 * status 1 in the CourseDao, and registers the request handle in DownloadAdapter.downloadTasks
 * under the resource id.
 */
package com.callerix.cloudclassroom_nxwy.download;

import android.content.Context;

import com.callerix.cloudclassroom_nxwy.MyApplication;
import com.callerix.cloudclassroom_nxwy.adapter.DownloadAdapter;
import com.callerix.cloudclassroom_nxwy.bean.Resource;
import com.callerix.cloudclassroom_nxwy.database.CourseDao;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;

public class ResourceDownloader {

	private CourseDao store;

	ResourceDownloader(Context context) {
		this.store = CourseDao.getInstance(context);
	}

	public void download(Resource resource,
			RequestCallBack<File> callback) {
		HttpUtils http = new HttpUtils();// 创建HttpUtils对象,创建HttpUtils之后
											// 可使用使用默认的参数
		store.updateResourceStatus(resource.getId(), 1);
		String id = resource.getId();

		String remoteUrl = "https://courses.example/tm" + resource.getUrl();
		// The local name is the last url segment, e.g. "/files/doc/guide.pdf" saves as
		// "<resourceDir>/guide.pdf".
		String[] segments = resource.getUrl().split("/");
		String saveAs = MyApplication.getResourceDir() + "/"
				+ segments[segments.length - 1];

		HttpHandler<File> handler = http.download(HttpRequest.HttpMethod.GET,
				remoteUrl, saveAs, null, true, callback);
		// Keyed by resource id, so a later download of the same resource replaces the stored
		// handle.
		DownloadAdapter.downloadTasks.put(id, handler);
	}

}
