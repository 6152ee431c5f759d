// Stand-in for the JPush push SDK: keeps the device alias in SharedPreferences "jpush"
// and reports success (code 0) to the callback.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
	public static void setAlias(Context context, String alias, TagAliasCallback callback) {
		context.getSharedPreferences("jpush", Context.MODE_PRIVATE).edit()
				.putString("alias", alias).commit();
		callback.gotResult(0, alias, null);
	}
}
