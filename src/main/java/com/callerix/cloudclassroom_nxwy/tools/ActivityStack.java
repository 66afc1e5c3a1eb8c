/*
 * Exposes a global mutable activity list and a maxActivities setting, initially 10.
 */
package com.callerix.cloudclassroom_nxwy.tools;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ActivityStack {

	public static int maxActivities = 10;
	
	public static List<Activity> activities = new ArrayList<Activity>();
}
