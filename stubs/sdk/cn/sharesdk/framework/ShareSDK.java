// Stand-in for the ShareSDK sign-in service: hands out the Platform for a name.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	/** No app keys to load: accounts come from system properties (see Platform). */
	public static void initSDK(Context context) {
	}

	public static Platform getPlatform(Context context, String name) {
		return new Platform(name);
	}
}
