/*
 * Reports whether a string parses as JSON. It tries Gson's JsonParser, then org.json's JSONObject,
 * then JSONArray, and returns true at the first success. Null or empty input is false, and each
 * parse failure is printed.
 */
package com.callerix.cloudclassroom_nxwy.tools;

import android.text.TextUtils;

import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonValidator {

	public static boolean isValidJson(String jsonString)
	{
		if (TextUtils.isEmpty(jsonString)) {
			return false;
		}
		try {
			new JsonParser().parse(jsonString);
			return true;
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (JsonParseException e) {
			e.printStackTrace();
		} 


		try {
			new JSONObject(jsonString);
			return true;
		} catch (JSONException e){
			e.printStackTrace();
		}

		try {
			new JSONArray(jsonString);
			return true;
		} catch (JSONException e){
			e.printStackTrace();
		}
		return false;
	}
}
