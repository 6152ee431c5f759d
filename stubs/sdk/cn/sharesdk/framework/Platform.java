// Stand-in for the ShareSDK sign-in service: showUser signs in only the account named by the
// system property "sharesdk.account.<NAME>" ("openid" or "openid|nickname"), else cancels.
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {
	public static final int ACTION_USER_INFOR = 8;

	private final String name;
	private PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public PlatformDb getDb() {
		return db;
	}

	public boolean isValid() {
		return db.userId != null;
	}

	public void setPlatformActionListener(PlatformActionListener l) {
		listener = l;
	}

	/** No client app to hand over to here: nothing to switch. */
	public void SSOSetting(boolean disable) {
	}

	public void showUser(String account) {
		final String setting = System.getProperty("sharesdk.account." + name);
		new Thread() {
			@Override
			public void run() {
				if (setting == null) {
					listener.onCancel(Platform.this, ACTION_USER_INFOR);
					return;
				}
				String[] parts = setting.split("\\|", 2);
				db.userId = parts[0];
				db.userName = parts.length > 1 ? parts[1] : null;
				listener.onComplete(Platform.this, ACTION_USER_INFOR, new HashMap<String, Object>());
			}
		}.start();
	}

	public void removeAccount(boolean removeCookie) {
		db = new PlatformDb();
	}
}
