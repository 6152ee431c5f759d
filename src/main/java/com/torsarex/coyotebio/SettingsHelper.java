/*
 * Persists app settings as strings and booleans in one private preferences file, and each setter
 * commits before it returns. User info goes through Gson. setUserInfo writes the whole object as
 * JSON under one key and getUserInfo parses it back. removeUserInfo deletes that key, after which
 * getUserInfo returns null, which SettingActivity treats as logged out.
 */
package com.torsarex.coyotebio;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.torsarex.coyotebio.bean.UserInfo;

/**
 * 本地设置（SharedPreferences "coyotebio_settings"），用户信息以Gson JSON保存。
 * The file and keys differ from RegisterActivity's "config"/"is_first".
 */
public class SettingsHelper {

	private static final String PREFS = "coyotebio_settings";

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static String getValue(Context context, String key, String defValue) {
		return getPrefs(context).getString(key, defValue);
	}

	public static void setValue(Context context, String key, String value) {
		// commit() writes on the calling thread and returns only afterwards, so a read right after
		// a set sees the new value.
		getPrefs(context).edit().putString(key, value).commit();
	}

	private static boolean getBoolean(Context context, String key, boolean defValue) {
		return getPrefs(context).getBoolean(key, defValue);
	}

	private static void setBoolean(Context context, String key, boolean value) {
		getPrefs(context).edit().putBoolean(key, value).commit();
	}

	// 首次进入主页（显示提示层）
	public static boolean getIsFirst(Context context) {
		// Defaults to true, so a fresh install counts as a first entry until setIsFirst(false) is
		// called.
		return getBoolean(context, "isFirst", true);
	}

	public static void setIsFirst(Context context, boolean isFirst) {
		setBoolean(context, "isFirst", isFirst);
	}

	/**
	 * @return 保存的用户信息，没有时返回null
	 */
	public static UserInfo getUserInfo(Context context) {
		String json = getValue(context, "userInfo", null);
		// A missing key yields null here without reaching Gson.
		if (json == null) {
			return null;
		}
		return new Gson().fromJson(json, UserInfo.class);
	}

	public static void setUserInfo(Context context, UserInfo user) {
		// The client-side login flag is serialized with the server fields, so it survives
		// restarts.
		setValue(context, "userInfo", new Gson().toJson(user));
	}

	public static void removeUserInfo(Context context) {
		getPrefs(context).edit().remove("userInfo").commit();
	}

	public static String getCareNum(Context context, String defValue) {
		return getValue(context, "careNum", defValue);
	}

	public static void setCareNum(Context context, String careNum) {
		setValue(context, "careNum", careNum);
	}

	// 推送别名
	public static String getAlias(Context context) {
		// The default is an empty string, not null, so callers can compare it without a null
		// check.
		return getValue(context, "alias", "");
	}

	public static void setAlias(Context context, String alias) {
		setValue(context, "alias", alias);
	}

	public static boolean getIsShowMoreText(Context context) {
		// Both show-more-text flags default to false, unlike isFirst.
		return getBoolean(context, "isShowMoreText", false);
	}

	public static void setIsShowMoreText(Context context, boolean show) {
		setBoolean(context, "isShowMoreText", show);
	}

	public static boolean getIsFristShowMoreText(Context context) {
		return getBoolean(context, "isFristShowMoreText", false);
	}

	public static void setIsFristShowMoreText(Context context, boolean show) {
		setBoolean(context, "isFristShowMoreText", show);
	}

	public static void setDayValue(Context context, boolean value) {
		setBoolean(context, "dayValue", value);
	}

	// 医生建议
	public static String getSuggest(Context context) {
		return getValue(context, "suggest", "");
	}

	public static void setSuggest(Context context, String suggest) {
		setValue(context, "suggest", suggest);
	}

	public static int getScreenHeight(Context context) {
		// Height in physical pixels from the current display metrics, which follow the current
		// orientation.
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
