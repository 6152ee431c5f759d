/*
 * Holds the app's broadcast action name and sends every server call through one shared HTTP
 * client, building each URL from a configurable server base plus an action path.
 */
package com.torsarex.coyotebio;

import android.content.Context;
import android.os.Environment;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.entity.StringEntity;

import java.io.File;

/**
 * 全局常量与网络请求入口
 */
public class Global {

	// 关闭所有Activity的广播
	public static final String RECEIVER_CLOSE_ALL_ACTIVITY = "com.torsarex.coyotebio.CLOSE_ALL_ACTIVITY";

	/**
	 * One client instance serves every call made through get, so its settings and connections are
	 * shared app-wide.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();

	/**
	 * 服务器地址，取自系统属性 coyotebio.server（结尾不带“/”）
	 */
	public static String getServer() {
		return System.getProperty("coyotebio.server", "http://localhost:8080");
	}

	/**
	 * 图片等文件的存放目录，不存在时创建
	 */
	public static String getFileDir() {
		File dir = new File(Environment.getExternalStorageDirectory(), "coyotebio");
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	/**
	 * 以JSON为请求体POST到 服务器地址+action，null作为空请求体发送
	 */
	public static void get(Context ctx, String action, String jsonEntity, ResponseHandlerInterface handler) {
		StringEntity entity = new StringEntity(jsonEntity == null ? "" : jsonEntity, "UTF-8");
		// The action is appended as is, so it must begin with "/", as in "/user!request.action".
		client.post(ctx, getServer() + action, entity, "application/json", handler);
	}
}
