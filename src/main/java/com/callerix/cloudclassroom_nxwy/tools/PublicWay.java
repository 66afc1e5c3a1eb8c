/*
 * Holds two static fields, an Activity list and an int, shared process-wide.
 */
package com.callerix.cloudclassroom_nxwy.tools;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class PublicWay {

	public static List<Activity> activityList = new ArrayList<Activity>();

	public static int num = 10;
}
