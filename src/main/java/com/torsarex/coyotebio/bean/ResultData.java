/*
 * Wraps a JSON response made of a status object and a result string. The constructor parses status
 * with Gson into the inner Status class and keeps result as raw text for callers to parse. A
 * login-info error code makes the constructor throw, so callers must handle
 * UserLoginInfoErrorException.
 */
package com.torsarex.coyotebio.bean;

import com.google.gson.Gson;
import com.torsarex.coyotebio.utils.UserLoginInfoErrorException;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultData {

	public static final int CODE_SUCCESS = 200;
	public static final int USER_LOGININFO_ERROR = 1022;// 用户登录信息错误
	public static final int UESR_inexistence_ERROR = 2303;// 该用户不存在
	
	private Status status = new Status();

	private String result;

	public ResultData(JSONObject content) throws UserLoginInfoErrorException {
		// A JSONException is only printed. The object then keeps its default status, code -1, and
		// a null result.
		try {
			if (!content.isNull("status"))
				status = new Gson().fromJson(content.getString("status"),
						Status.class);
			if (!content.isNull("result"))
				result = content.getString("result");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The check runs after parsing even if parsing failed partway. With the default status the
		// code is -1, so nothing is thrown.
		if (status.getCode() == USER_LOGININFO_ERROR) {
			throw new UserLoginInfoErrorException();
		}
	}

	public boolean isSuccess() {
		return status.getCode() == CODE_SUCCESS;
	}

	public String getMsg() {
		// Returns the literal text "null" rather than a null reference when no message was sent.
		return status.getMsg() != null ? status.getMsg() : "null";
	}

	public int getCode() {
		return status.getCode();
	}

	public String getResult() {
		return result;
	}

	public Status getStatus() {
		return status;
	}

	class Status {
		/**
		 * The -1 default makes isSuccess false when the response has no status.
		 */
		private int code = -1;
		private String msg;
		private String sysdate;

		public int getCode() {
			return code;
		}

		public void setCode(int code) {
			this.code = code;
		}

		public String getMsg() {
			return msg;
		}

		public void setMsg(String msg) {
			this.msg = msg;
		}

		public String getSysdate() {
			return sysdate;
		}

		public void setSysdate(String sysdate) {
			this.sysdate = sysdate;
		}

	}
}
