/*
 * Lists the recommended books of the course shown by the host CourseDetailOneActivity. When the
 * view is created, downloadBooks fetches books.xml into the course's directory. After a successful
 * download, or a failed one when a cached copy already exists, showBooks calls loadBooks to parse
 * the file into the books list and attaches a new adapter. Tapping a book opens MiniReadActivity
 * with a page URL built from the course number and the book's url element.
 */
package com.callerix.cloudclassroom_nxwy.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.callerix.cloudclassroom_nxwy.MyApplication;
import com.callerix.cloudclassroom_nxwy.R;
import com.callerix.cloudclassroom_nxwy.adapter.RecommendBookAdapter;
import com.callerix.cloudclassroom_nxwy.bean.RecommendBook;
import com.callerix.cloudclassroom_nxwy.tools.AlertUtils;
import com.callerix.cloudclassroom_nxwy.ui.CourseDetailOneActivity;
import com.callerix.cloudclassroom_nxwy.ui.MiniReadActivity;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class RecommendBookFragment extends BaseFragment {

	private CourseDetailOneActivity courseActivity;
	private String courseId;

	private ListView bookList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host and its courseNo are captured in onCreate; courseId is used for both the
		// download URL and the cache directory.
		courseActivity = (CourseDetailOneActivity) getActivity();
		courseId = courseActivity.courseNo;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The root of this layout is itself the ListView, which is why the inflated view can be
		// cast and returned directly.
		bookList = (ListView) View.inflate(getActivity(), R.layout.fragment_recommendbook, null);
		bookList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(courseActivity, MiniReadActivity.class);
				// The URL is built from the host's courseNo and the book's url; for example, "C1"
				// and "b2" give .../course/C1/books/b2.html. It relies on books having been filled
				// by showBooks.
				intent.putExtra("read_url", "https://learning.example/tm/course/" + courseActivity.courseNo + "/books/" + books.get(position).getUrl()
						+ ".html");
				intent.putExtra("title", "详情");
				intent.putExtra("isShare", false);
				startActivity(intent);
			}
		});
		// A fresh download starts each time the view is created.
		downloadBooks();
		return bookList;
	}

	private void showBooks() {
		if (loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		// The list has to be parsed before the adapter is built, because the adapter receives the
		// new books list.
		loadBooks();
		RecommendBookAdapter adapter = new RecommendBookAdapter(courseActivity, books);
		bookList.setAdapter(adapter);
	}

	private void downloadBooks() {
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
		String bookUrl = "https://learning.example/tm/course/" + courseId + "/books.xml";

		// loadBooks reads this same path, since courseId and courseActivity.courseNo hold the same
		// value.
		final String localPath = MyApplication.getCourseDir(courseId) + "/books.xml";

		networkUtils.getHttpUtils().download(bookUrl, localPath, new RequestCallBack<File>() {

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {

				showBooks();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// 下载失败时使用本地已有的书籍文件
				if (fileExists(localPath)) {
					// A failed download falls back to the file from an earlier run if one exists.
					showBooks();
				} else {
					if (loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					AlertUtils.showBottomToast(activity, R.string.network_not_available);
				}
			}
		});
	}

	/**
	 * Returns true only when the file exists; any exception thrown during the check counts as
	 * false.
	 */
	public boolean fileExists(String strFile) {
		boolean bIsFileExist = false;
		try {
			File f = new File(strFile);
			if (!f.exists()) {
				return false;
			}

			bIsFileExist = true;
		} catch (Exception e) {
			bIsFileExist = false;
		}
		return bIsFileExist;
	}

	private ArrayList<RecommendBook> books;

	public void loadBooks() {
		// Each call replaces books with a fresh list, so repeated loads do not add the same books
		// twice.
		books = new ArrayList<RecommendBook>();
		String filepath = MyApplication.getCourseDir(courseActivity.courseNo) + "/books.xml";
		NodeList nl = courseActivity.dataHelper.xParser(filepath, "book");

		for (int i = 0; i < nl.getLength(); i++) {
			Element book = (Element) nl.item(i);
			// Only book elements whose direct parent is a books element are turned into entries.
			if (book.getParentNode().getNodeName().equals("books")) {
				String name = getChildText(book, "name");
				String author = getChildText(book, "author");
				String press = getChildText(book, "press");
				String publicationTime = getChildText(book, "publication_time");
				String price = getChildText(book, "price");

				String logo = getChildText(book, "logo");
				String url = getChildText(book, "url");
				// The RecommendBook constructor takes press first, then name and author, so the
				// argument order differs from the order the fields are read.
				RecommendBook recommendBook = new RecommendBook(press, name, author, publicationTime, price, logo, url);
				books.add(recommendBook);
			}
		}
	}

	/**
	 * The text of the first child element of that name; "" when the element is absent or empty.
	 */
	public String getChildText(Element itemElement, String nodeName) {
		// getElementsByTagName searches all descendants, so this returns the first match in
		// document order, not only a direct child.
		Element child = (Element) itemElement.getElementsByTagName(nodeName).item(0);
		return child == null ? "" : child.getTextContent();
	}

}
