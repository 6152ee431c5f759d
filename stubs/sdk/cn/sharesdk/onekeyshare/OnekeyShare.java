// Stand-in for the ShareSDK share sheet: hands title, text, link and picture link to Android's
// ACTION_SEND chooser.
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class OnekeyShare {
	private String title;
	private String text;
	private String titleUrl;
	private String url;
	private String imageUrl;

	/** The chooser has no sign-in step: nothing to disable. */
	public void disableSSOWhenAuthorize() {
	}

	/** The chooser is a dialog already. */
	public void setDialogMode() {
	}

	/** The chooser lists the device's apps, not platforms: nothing to hide. */
	public void addHiddenPlatform(String platform) {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void show(Context context) {
		String link = url != null ? url : titleUrl;
		String body = text == null ? link : link == null ? text : text + "\n" + link;
		if (imageUrl != null && !imageUrl.equals(link))
			body = body + "\n" + imageUrl; // the picture goes along as its link
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		send.putExtra(Intent.EXTRA_TEXT, body);
		Intent chooser = Intent.createChooser(send, title);
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
	}
}
