package com.callerix.cloudclassroom_nxwy.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the session string ("account:userId:sessionKey:status:realName:avatar:isClassTeacher")
 * and the login name in private preferences, encrypted with CryptoUtils' scheme under the key
 * "CloudStudy".
 */
public class SessionStore {

	private static final String PREFS = "session";
	private static final String KEY = "CloudStudy";

	/** Encrypts and stores the session string. */
	public static void saveSession(Context context, String session) throws Exception {
		prefs(context).edit().putString("user_info", CryptoUtils.encrypt(KEY, session)).commit();
	}

	/** The stored session, still encrypted; "" when there is none. */
	public static String readUserInfo(Context context) {
		return prefs(context).getString("user_info", "");
	}

	public static String decrypt(String key, String text) throws Exception {
		return CryptoUtils.decrypt(key, text);
	}

	public static void saveLoginName(Context context, String name) throws Exception {
		prefs(context).edit().putString("login_name", CryptoUtils.encrypt(KEY, name)).commit();
	}

	/** The stored login name, or "" when there is none. */
	public static String readLoginName(Context context) throws Exception {
		String name = prefs(context).getString("login_name", "");
		return name.length() == 0 ? name : CryptoUtils.decrypt(KEY, name);
	}

	public static void clearLoginName(Context context) {
		prefs(context).edit().remove("login_name").commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
