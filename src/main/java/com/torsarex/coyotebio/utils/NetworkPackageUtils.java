/*
 * Builds the JSON request bodies the app sends to its server, one static method per server call,
 * each returning the body as a string. Most bodies share one shape: a top-level "method" name, an
 * optional nested "params" object, and identity fields. Those fields come from buildUserToken,
 * buildUserTokenAndId or buildUserId, which return a JSONObject that the caller extends; other
 * builders take the user id as an argument or read it straight from SettingsHelper. A failure
 * while building is printed and gives a null result instead of an exception, except where a method
 * catches only JSONException.
 */
package com.torsarex.coyotebio.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.torsarex.coyotebio.SettingsHelper;
import com.torsarex.coyotebio.bean.SpecialItemBean;
import com.torsarex.coyotebio.bean.UserInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkPackageUtils {
	/**
	 * Returns {"version": versionName, "package": packageName} for this app; if the package lookup
	 * throws, nothing has been added yet, so the result is "{}".
	 */
	public static String buildCommonData(Context mContext) {
		JSONObject jo = new JSONObject();
		try {

			String pkgName = mContext.getPackageName();
			jo.put("version", mContext.getPackageManager().getPackageInfo(pkgName, 0).versionName);
			jo.put("package", mContext.getPackageName());
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return jo.toString();
	}

	/**
	 * Starts a body holding only the stored user's token; with no stored user the token is the
	 * empty string, so the key is always present, and null is returned only if building throws.
	 */
	public static JSONObject buildUserToken(Context mContext) {
		JSONObject object = null;
		try {
			object = new JSONObject();
			UserInfo user = SettingsHelper.getUserInfo(mContext);
			if (user != null) {
				object.put("token", user.getToken());
			}
			else {
				object.put("token", "");
			}
		} catch (Exception e) {
			e.printStackTrace();
			object = null;
		}
		return object;
	}

	/**
	 * Unlike buildUserToken, a missing user gives an empty object with neither userid nor token
	 * rather than blank values; null is returned only if building throws.
	 */
	public static JSONObject buildUserTokenAndId(Context mContext) {
		JSONObject object = null;
		try {
			object = new JSONObject();
			UserInfo user = SettingsHelper.getUserInfo(mContext);
			if (user != null) {
				object.put("userid", user.getUid());
				object.put("token", user.getToken());
			}

		} catch (Exception e) {
			e.printStackTrace();
			object = null;
		}
		return object;
	}

	/**
	 * Carries userid only, with no token; empty when no user is stored, null if building throws.
	 */
	public static JSONObject buildUserId(Context mContext) {
		JSONObject object = null;
		try {
			object = new JSONObject();
			UserInfo user = SettingsHelper.getUserInfo(mContext);

			if (user != null) {
				object.put("userid", user.getUid());
			}

		} catch (Exception e) {
			e.printStackTrace();
			object = null;
		}
		return object;
	}

	/**
	 * Login body: method "login" with phone, password and logintype in params, each left out when
	 * null, e.g. ("p", null, "t") gives params {"phone":"p","logintype":"t"}.
	 */
	public static String generateLogin(String phonenum, String password, String logintype) {
		JSONObject jo = null;
		String result = null;
		try {
			jo = new JSONObject();
			JSONObject params = new JSONObject();
			if (phonenum != null) {
				params.put("phone", phonenum);
			}
			if (password != null) {
				params.put("password", password);
			}
			if (logintype != null) {
				params.put("logintype", logintype);
			}

			jo.put("method", "login");
			// putOpt writes only non-null values, but params is always a fresh object here, so the
			// key is always present, even as {}.
			jo.putOpt("params", params);
			result = jo.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Login variant that also sends userName and imageUrl when they are non-null.
	 */
	public static String generateLoginOther(String phonenum, String password, String logintype, String name, String url) {
		JSONObject jo = null;
		String result = null;
		try {
			jo = new JSONObject();
			JSONObject params = new JSONObject();

			if (phonenum != null) {
				params.put("phone", phonenum);
			}
			// Password has no null check, but JSONObject.put with a null value removes the key, so
			// a null password is still left out.
			params.put("password", password);
			if (logintype != null) {
				params.put("logintype", logintype);
			}
			if (url != null) {
				params.put("imageUrl", url);
			}
			if (name != null) {
				params.put("userName", name);
			}
			jo.put("method", "login");
			jo.putOpt("params", params);
			result = jo.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Register body with phone, password and the yanzhengma argument sent as "code", each
	 * optional.
	 */
	public static String generateRegister(String phonenum, String password, String yanzhengma) {
		JSONObject jo = null;
		String result = null;
		try {
			jo = new JSONObject();
			JSONObject params = new JSONObject();
			if (phonenum != null) {
				params.put("phone", phonenum);
			}
			if (password != null) {
				params.put("password", password);
			}
			if (yanzhengma != null) {
				params.put("code", yanzhengma);
			}

			jo.put("method", "register");
			jo.putOpt("params", params);
			result = jo.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Code request: phone when non-null and type taken from logintype, which is dropped when null
	 * because put removes null values.
	 */
	public static String generateCode(String phoneNum, String logintype) {

		JSONObject jo = null;
		String result = null;
		try {
			jo = new JSONObject();
			JSONObject params = new JSONObject();
			if (phoneNum != null) {
				params.put("phone", phoneNum);
			}
			params.put("type", logintype);
			jo.put("method", "getCode");
			jo.putOpt("params", params);
			result = jo.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * findpassword body with phone and code; params is added with put here, which acts the same as
	 * putOpt since params is never null.
	 */
	public static String findpassword(String phonenum, String yanzhengma) {
		JSONObject jo = null;
		String result = null;
		try {
			jo = new JSONObject();
			JSONObject params = new JSONObject();
			if (phonenum != null) {
				params.put("phone", phonenum);
			}
			if (yanzhengma != null) {
				params.put("code", yanzhengma);
			}
			jo.put("method", "findpassword");
			jo.put("params", params);
			result = jo.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * resetpassword body carries only phone and the new password, with no token or user id
	 * attached.
	 */
	public static String generateResetPwd(String phonenum, String password) {
		JSONObject jo = null;
		String result = null;
		try {
			jo = new JSONObject();
			JSONObject params = new JSONObject();
			if (phonenum != null) {
				params.put("phone", phonenum);
			}
			if (password != null) {
				params.put("password", password);
			}
			jo.put("method", "resetpassword");
			jo.putOpt("params", params);
			result = jo.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Password-change body built on buildUserToken, so it carries the stored token (or "") but no
	 * userid, and the phone goes under "FPhoneNo"; if buildUserToken returns null, the put on jo
	 * throws, which is printed, and null is returned.
	 */
	public static String generateChangePwd(Context mContext, String FPhoneNo, String oldpassword,
			String newpassword) {
		JSONObject jo = null;
		String result = null;
		try {
			jo = buildUserToken(mContext);
			JSONObject params = new JSONObject();
			if (FPhoneNo != null) {
				params.put("FPhoneNo", FPhoneNo);
			}
			if (oldpassword != null) {
				params.put("oldpassword", oldpassword);
			}
			if (newpassword != null) {
				params.put("newpassword", newpassword);
			}
			jo.put("method", "uppwd");
			jo.putOpt("params", params);
			result = jo.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Paged request where type stays a JSON number but the page values become strings, e.g. (type
	 * 1, page 2, 10 per page) gives {"type":1,"current_page":"2","count_per_page":"10"}.
	 */
	public static String generateCheckCaredList(Context mContext, int type, int currentPage, int countPerPage) {
		JSONObject jo = null;
		String result = null;
		try {
			jo = buildUserTokenAndId(mContext);
			JSONObject params = new JSONObject();
			params.put("type", type);
			params.put("current_page", "" + currentPage);
			params.put("count_per_page", "" + countPerPage);
			jo.put("method", "checkcaredlist");
			jo.putOpt("params", params);
			result = jo.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * myinfo carries only the userid from buildUserId, with no token.
	 */
	public static String generateMyInfo(Context mContext) {
		JSONObject jo = null;
		String result = null;
		try {
			jo = buildUserId(mContext);
			jo.put("method", "myinfo");
			result = jo.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Identity fields from buildUserTokenAndId plus the method name, with no params.
	 */
	public static String generateGetSubUserList(Context mContext) {
		JSONObject jo = null;
		String result = null;
		try {
			jo = buildUserTokenAndId(mContext);
			jo.put("method", "getsubuserlist");
			result = jo.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Sends the given userid at top level with no token or params; a null userid leaves the key
	 * out.
	 */
	public static String generateDeleteSubUser(String userid) {
		JSONObject jo = null;
		String result = null;
		try {
			jo = new JSONObject();
			jo.put("method", "deletesubuser");
			jo.put("userid", userid);
			result = jo.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Sub-user body under the current user's token and id; sign is sent as "says", gender as "sex"
	 * and url as "photo", and any null argument drops its key.
	 */
	public static String generateAddSubUser(Context mContext, String url, String name, String gender, String sign) {
		JSONObject jo = null;
		String result = null;
		try {
			jo = buildUserTokenAndId(mContext);
			JSONObject params = new JSONObject();
			jo.put("method", "addSubUser");
			params.put("name", name);
			params.put("says", sign);
			params.put("sex", gender);
			params.put("photo", url);
			jo.putOpt("params", params);
			result = jo.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Uses the uid argument instead of the stored user and attaches no token; the fields use the
	 * same key names as generateAddSubUser.
	 */
	public static String generateEditMyInfo(String uid, String photo, String name, String gender, String sign) {
		JSONObject jo = null;
		String result = null;
		try {
			jo = new JSONObject();
			JSONObject params = new JSONObject();
			jo.put("method", "editmyinfo");
			jo.put("userid", uid);
			params.put("photo", photo);
			params.put("name", name);
			params.put("sex", gender);
			params.put("says", sign);
			jo.putOpt("params", params);
			result = jo.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Encoded like generateCheckCaredList: numeric type, page values as strings.
	 */
	public static String generateGetSysMessage(Context mContext, int type, int currentPage, int countPerPage) {
		JSONObject jo = null;
		String result = null;
		try {
			jo = buildUserTokenAndId(mContext);
			JSONObject params = new JSONObject();
			params.put("type", type);
			params.put("current_page", "" + currentPage);
			params.put("count_per_page", "" + countPerPage);
			jo.put("method", "getsysmessage");
			jo.putOpt("params", params);
			result = jo.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * getsickinfo for the given uid, sent without a token.
	 */
	public static String generateGetSickInfo(String uid) {
		JSONObject jo = null;
		String result = null;
		try {
			jo = new JSONObject();
			jo.put("method", "getsickinfo");
			jo.put("userid", uid);
			result = jo.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * addRecord for the given uid; the four strings are copied into params unchanged, with no
	 * conversion or check.
	 */
	public static String generateAddRecord(String uid, String days, String penticount, String ache,
			String tiwen) {
		JSONObject jo = null;
		String result = null;
		try {
			jo = new JSONObject();
			JSONObject params = new JSONObject();
			jo.put("method", "addRecord");
			jo.put("userid", uid);
			params.put("days", days);
			params.put("penticount", penticount);
			params.put("ache", ache);
			params.put("tiwen", tiwen);
			jo.putOpt("params", params);
			result = jo.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Only the method name and the given userid.
	 */
	public static String generateBeRight(String userid) {
		JSONObject jo = null;
		String result = null;
		try {
			jo = new JSONObject();
			jo.put("userid", userid);
			jo.put("method", "beright");
			result = jo.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * The token comes from the stored user, but userid is the argument and may name someone else;
	 * year and month go into params as strings.
	 */
	public static String generateIllRecords(Context mContext, String userid, String year, String month) {
		JSONObject jo = null;
		String result = null;
		try {
			jo = buildUserToken(mContext);
			jo.put("userid", userid);
			JSONObject params = new JSONObject();
			params.put("year", year);
			params.put("month", month);
			jo.put("method", "illrecords");
			jo.putOpt("params", params);
			result = jo.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * getchecklist here and getJcjg below send only the identity fields and the method name.
	 */
	public static String generateGetCheckList(Context mContext) {
		JSONObject jo = null;
		String result = null;
		try {
			jo = buildUserTokenAndId(mContext);
			jo.put("method", "getchecklist");
			result = jo.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String generateGetJcjg(Context mContext) {
		JSONObject jo = null;
		String result = null;
		try {
			jo = buildUserTokenAndId(mContext);
			jo.put("method", "getJcjg");
			result = jo.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * This builder and generateGetJcjgByHcid each put a single id into params under the current
	 * user's token and id.
	 */
	public static String generateGetJcjgByOrderid(Context mContext, String orderid) {
		JSONObject jo = null;
		String result = null;
		try {
			jo = buildUserTokenAndId(mContext);
			JSONObject params = new JSONObject();
			params.put("orderid", orderid);
			jo.put("method", "getJcjgByOrderid");
			jo.putOpt("params", params);
			result = jo.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String generateGetJcjgByHcid(Context mContext, String hcid) {
		JSONObject jo = null;
		String result = null;
		try {
			jo = buildUserTokenAndId(mContext);
			JSONObject params = new JSONObject();
			params.put("hcid", hcid);
			jo.put("method", "getJcjgByHcid");
			jo.putOpt("params", params);
			result = jo.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * The page values arrive as strings and are sent unchanged, while type stays a JSON number.
	 */
	public static String generateMyWOrder(Context mContext, int type, String currentPage, String countPerPage) {
		JSONObject jo = null;
		String result = null;
		try {
			jo = buildUserTokenAndId(mContext);
			JSONObject params = new JSONObject();
			params.put("type", type);
			params.put("current_page", currentPage);
			params.put("count_per_page", countPerPage);
			jo.put("method", "mywcorder");
			jo.putOpt("params", params);
			result = jo.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * type is turned into a string, e.g. 2 becomes "2", next to friendid and requestid.
	 */
	public static String generateCZRequest(Context mContext, String fid, String rid, int type) {
		JSONObject jo = null;
		String result = null;
		try {
			jo = buildUserTokenAndId(mContext);
			JSONObject params = new JSONObject();
			params.put("friendid", fid);
			params.put("requestid", rid);
			params.put("type", type + "");
			jo.put("method", "czrequest");
			jo.putOpt("params", params);
			result = jo.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * bdPhone sends phone, password and code in params together with the current user's token and
	 * id.
	 */
	public static String generateBDPhone(Context mContext, String phone, String password, String code) {
		JSONObject jo = null;
		String result = null;
		try {
			jo = buildUserTokenAndId(mContext);
			JSONObject params = new JSONObject();
			params.put("phone", phone);
			params.put("password", password);
			params.put("code", code);
			jo.put("method", "bdPhone");
			jo.putOpt("params", params);
			result = jo.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String generateGetFriendList(Context mContext) {
		JSONObject jo = null;
		String result = null;
		try {
			jo = buildUserTokenAndId(mContext);
			jo.put("method", "getfriendlist");
			result = jo.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * This and the friend builders below put their arguments into params unchanged; type here is
	 * already a string, so no conversion happens.
	 */
	public static String generatePraiseOrComfort(Context mContext, String friendid, String type) {
		JSONObject jo = null;
		String result = null;
		try {
			jo = buildUserTokenAndId(mContext);
			JSONObject params = new JSONObject();
			params.put("friendid", friendid);
			params.put("type", type);
			jo.put("method", "praiseOrComfort");
			jo.putOpt("params", params);
			result = jo.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String generateAddFriend(Context mContext, String friendid, String say) {
		JSONObject jo = null;
		String result = null;
		try {
			jo = buildUserTokenAndId(mContext);
			JSONObject params = new JSONObject();
			params.put("friendid", friendid);
			params.put("say", say);
			jo.put("method", "addfriend");
			jo.putOpt("params", params);
			result = jo.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String generateGetFriendByPhone(Context mContext, String phone) {
		JSONObject jo = null;
		String result = null;
		try {
			jo = buildUserTokenAndId(mContext);
			JSONObject params = new JSONObject();
			params.put("phone", phone);
			jo.put("method", "getfriendbyphone");
			jo.putOpt("params", params);
			result = jo.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String generateGetUserById(Context mContext, String friendid) {
		JSONObject jo = null;
		String result = null;
		try {
			jo = buildUserTokenAndId(mContext);
			JSONObject params = new JSONObject();
			params.put("friendid", friendid);
			jo.put("method", "getUserbyid");
			jo.putOpt("params", params);
			result = jo.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Both paging numbers are sent as strings, e.g. page 1 with 20 per page gives "1" and "20".
	 */
	public static String generateColdrexList(Context mContext, int currentPage, int countPerPage) {
		JSONObject jo = null;
		String result = null;
		try {
			jo = buildUserTokenAndId(mContext);
			JSONObject params = new JSONObject();
			params.put("current_page", currentPage + "");
			params.put("count_per_page", countPerPage + "");
			jo.put("method", "coldrexlist");
			jo.putOpt("params", params);
			result = jo.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * hcid and type both go into params as strings.
	 */
	public static String generateCheckHc(Context mContext, String hcid, String type) {
		JSONObject jo = null;
		String result = null;
		try {
			jo = buildUserTokenAndId(mContext);
			JSONObject params = new JSONObject();
			params.put("hcid", hcid);
			params.put("type", type);
			jo.put("method", "checkHc");
			jo.putOpt("params", params);
			result = jo.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * nearhc request with jingdu and weidu as JSON numbers and no user fields; put rejects a NaN
	 * or infinite double with a JSONException, which is caught here, so the result is null.
	 */
	public static String Searchnearlyshop(double jingdu, double weidu) {
		JSONObject jo = null;
		String result = null;
		try {
			jo = new JSONObject();

			jo.put("method", "nearhc");
			JSONObject params = new JSONObject();

			params.put("jingdu", jingdu);
			params.put("weidu", weidu);
			jo.put("params", params);
			result = jo.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Builds params.list with one {"type", "hcid"} entry per item in list order, e.g. two items
	 * give a two-element array and an empty list gives []. The userid is read from SettingsHelper
	 * without a null check, and any exception, such as one from a null list, is printed and gives
	 * null.
	 */
	public static String bangdingspecial(Context mContext, ArrayList<SpecialItemBean> list) {

		JSONObject jo = null;
		try {
			jo = new JSONObject();
			JSONObject params = new JSONObject();
			JSONArray jsonarray = new JSONArray();
			for (int i = 0; i < list.size(); i++) {

				JSONObject obj1 = new JSONObject();
				// Each item's getId value is sent under the key "type".
				obj1.put("type", list.get(i).getId());
				obj1.put("hcid", list.get(i).getHcid());
				jsonarray.put(obj1);
			}
			params.put("list", jsonarray);

			jo.put("method", "bangdinghc");
			jo.put("userid", SettingsHelper.getUserInfo(mContext).getUid());
			jo.putOpt("params", params);
			return jo.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * addressid goes into params, with extrastr sent as "fjyq"; the userid is read directly from
	 * SettingsHelper and no token is added.
	 */
	public static String SubmitAddress(Context mContext, String addressid, String extrastr) {
		JSONObject jo = null;
		String result = null;
		try {
			jo = new JSONObject();
			JSONObject params = new JSONObject();
			params.put("addressid", addressid);
			params.put("fjyq", extrastr);
			jo.put("method", "submitaddress");
			jo.put("userid", SettingsHelper.getUserInfo(mContext).getUid());
			jo.putOpt("params", params);
			result = jo.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Only the stored user's id is sent, with no token and no params.
	 */
	public static String generateGetAddressList(Context mContext) {
		JSONObject jo = null;
		String result = null;
		try {
			jo = new JSONObject();

			jo.put("method", "getaddresslist");
			jo.put("userid", SettingsHelper.getUserInfo(mContext).getUid());

			result = jo.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * phone, name and address go into params under the current user's token and id.
	 */
	public static String SaveNewAddress(Context mContext, String phone, String name, String address) {
		JSONObject jo = null;
		String result = null;
		try {
			jo = buildUserTokenAndId(mContext);
			JSONObject params = new JSONObject();
			params.put("phone", phone);
			params.put("name", name);
			params.put("address", address);
			jo.put("method", "addAddress");
			jo.putOpt("params", params);
			result = jo.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Same fields as SaveNewAddress plus the addressid of the entry to change.
	 */
	public static String SaveEditAddress(Context mContext, String phone, String name, String address, String addressid) {
		JSONObject jo = null;
		String result = null;
		try {
			jo = buildUserTokenAndId(mContext);
			JSONObject params = new JSONObject();
			params.put("phone", phone);
			params.put("name", name);
			params.put("address", address);
			params.put("addressid", addressid);
			jo.put("method", "editAddress");
			jo.putOpt("params", params);
			result = jo.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Only addressid goes into params, under the current user's token and id.
	 */
	public static String DeleteAddress(Context mContext, String addressid) {
		JSONObject jo = null;
		String result = null;
		try {
			jo = buildUserTokenAndId(mContext);
			JSONObject params = new JSONObject();
			params.put("addressid", addressid);
			jo.put("method", "deleteAddress");
			jo.putOpt("params", params);
			result = jo.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * numpager is sent as a JSON number while count_per_page is always the string "20", so each
	 * page asks for twenty entries.
	 */
	public static String getbigscience(int numpager) {
		JSONObject jo = null;
		String result = null;
		try {
			jo = new JSONObject();

			JSONObject params = new JSONObject();
			params.put("current_page", numpager);
			params.put("count_per_page", "20");
			jo.put("method", "getinfectionlist");
			jo.putOpt("params", params);
			result = jo.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	// 查询大事件
	public static String getinfection(String city) {
		// A null city leaves params as an empty object, since put drops null values.
		String result = null;
		JSONObject jo = null;
		try {
			jo = new JSONObject();
			JSONObject params = new JSONObject();
			params.put("city", city);
			jo.put("method", "getInfection");
			jo.put("params", params);
			result = jo.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	// 获取专科联盟的所有类型
	public static String getSpecialType() {
		// params stays empty but is still sent as {}.
		String result = null;
		JSONObject jo = null;
		try {
			jo = new JSONObject();
			JSONObject params = new JSONObject();
			jo.put("method", "appHcTypeList");
			jo.put("params", params);
			result = jo.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
