// Stand-in for the share library's one-step share dialog: show() hands the share to the platform's
// own share sheet (an ACTION_SEND chooser). The links, comment, site and the flags are kept and
// change nothing here.
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class OnekeyShare {
	private String title;
	private String text;
	private String imagePath;
	private String filePath;
	private String url;
	private String titleUrl;
	private String comment;
	private String site;
	private String siteUrl;
	private boolean silent;
	private boolean qqAuthSupport;
	private boolean dialogMode;
	private boolean ssoDisabled;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public void setSiteUrl(String siteUrl) {
		this.siteUrl = siteUrl;
	}

	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	public void setShareFromQQAuthSupport(boolean support) {
		this.qqAuthSupport = support;
	}

	public void setDialogMode() {
		this.dialogMode = true;
	}

	public void disableSSOWhenAuthorize() {
		this.ssoDisabled = true;
	}

	/** Title as subject, text as text, the image file (when it exists) as stream. */
	public void show(Context context) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		send.putExtra(Intent.EXTRA_TEXT, text);
		if (imagePath != null && new File(imagePath).isFile()) {
			send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
			send.setType("image/*");
		} else {
			send.setType("text/plain");
		}
		Intent chooser = Intent.createChooser(send, title);
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
	}
}
