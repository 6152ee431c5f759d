/*
 * Routes the three failure callbacks of the loopj JSON response handler (string, JSON array or
 * JSON object body) into a single onFailure(int) for subclasses, dropping the headers, the body
 * and the throwable.
 */
package com.torsarex.coyotebio.utils;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public abstract class MyJsonHttpResponseHandler extends JsonHttpResponseHandler {

	/**
	 * Subclasses get only the HTTP status code, so they cannot tell which kind of failure body
	 * arrived.
	 */
	public abstract void onFailure(int statusCode);

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		onFailure(statusCode);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable,
			JSONArray errorResponse) {
		onFailure(statusCode);
	}

	@Override
	public void onFailure(int statusCode,
			Header[] headers, Throwable throwable, JSONObject errorResponse) {
		onFailure(statusCode);
	}

}
