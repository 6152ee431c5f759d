// Stand-in for the ShareSDK sign-in service: the signed-in account of a Platform.
package cn.sharesdk.framework;

public class PlatformDb {
	String userId;
	String userName;
	String userIcon;

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserIcon() {
		return userIcon;
	}
}
