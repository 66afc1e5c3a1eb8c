package com.callerix.cloudclassroom_nxwy.tools;

import android.app.Activity;
import android.content.Context;

/**
 * Keeps the open activities (in ActivityStack's shared list) so that the app can close them all at
 * once when the user leaves.
 */
public class AppManager {

	private static AppManager instance;

	public static AppManager getInstance() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		ActivityStack.activities.add(activity);
	}

	public void removeActivity(Activity activity) {
		ActivityStack.activities.remove(activity);
	}

	/** Finishes every open activity, then the one asking, if it was not among them. */
	public void exit(Context context) {
		for (Activity activity : ActivityStack.activities.toArray(new Activity[0])) {
			activity.finish();
		}
		ActivityStack.activities.clear();
		if (context instanceof Activity) {
			((Activity) context).finish();
		}
	}
}
