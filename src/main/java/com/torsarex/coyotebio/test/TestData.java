/*
 * Keeps one lazily created shared instance that holds the Context from the first getInstance call;
 * later calls return it and ignore their own context, and USE_TEST starts false.
 */
package com.torsarex.coyotebio.test;

import android.content.Context;

import org.json.JSONObject;

public class TestData {
	private String TAG = TestData.class.getName();
	public static boolean USE_TEST = false;
	private static TestData mInstance;
	JSONObject testDatas;

	Context mContext;

	public TestData(Context context) {
		super();
		this.mContext = context;
	}

	public static TestData getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new TestData(context);
		}
		return mInstance;

	}

}
