// Stand-in for the ShareSDK sign-in service: the signed-in account of a Platform.
package cn.sharesdk.framework;

public class PlatformDb {
	String userId;
	String userName;

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	/** The setting names no picture. */
	public String getUserIcon() {
		return null;
	}
}
