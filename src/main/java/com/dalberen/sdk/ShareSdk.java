/*
 * Shows the share dialog with a fixed picture attached. The constructor starts the share library
 * and starts a background thread that writes a drawable resource to a JPEG in the app's files
 * directory. share and shareDetail both join that thread before reading the image path, so they
 * always see its final value. If the write fails, the path is null and that null is passed on as
 * the image and file path. share uses fixed strings and a fixed link, while shareDetail takes the
 * title, text and link from the caller.
 */
package com.dalberen.sdk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.dalberen.R;
import com.dalberen.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Wraps the share dialog; the image is written on a background thread, and a share waits for it.
 */
public class ShareSdk {
	private final String TAG = "ShareSdk";
	private Activity _activity = null;
	private String _share_imagePath = null; 
	/**
	 * Set once by initShare. The public constructor starts this thread before any share call is
	 * possible, so the joins below always have a started thread to wait on.
	 */
	private Thread _initThread = null;
	
	private ShareSdk(){}
	
	public ShareSdk(Activity activity){
		_activity = activity;
		initShare();
	}
	
	private void initShare(){
		ShareSDK.initSDK(_activity);
		_initThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				initShareImg();
				
			}
		});
		_initThread.start();
	}
	
	// 将分享图片从资源写入应用私有目录，失败时路径置空
	private void initShareImg(){
		try{
			File parentFile = _activity.getFilesDir();
			_share_imagePath = parentFile.getAbsolutePath()+"/deer_share_img_1.jpg";
			File file = new File(_share_imagePath);
			// The picture is written only once. On later runs an existing file is reused without
			// being rewritten, so a changed drawable only shows up under a new file name.
			if(!file.exists()){
				file.createNewFile();
				Bitmap pic = BitmapFactory.decodeResource(_activity.getResources(), R.drawable.deer_share_img);
		      	FileOutputStream fos=new FileOutputStream(file);
	            pic.compress(Bitmap.CompressFormat.JPEG, 100, fos);
	            fos.flush();
	            fos.close();	
			}
		}catch(Throwable t){
			t.printStackTrace();
			// Any failure clears the path, so later shares pass null instead of a file that may be
			// incomplete.
			_share_imagePath = null;
		}
		
		LogUtil.d(TAG, "imagePath="+_share_imagePath);
	}
	
	// 等待分享图片写完
	private void waitShareImg(){
		try {
			// join returns at once if the write already finished. If this wait is interrupted, it
			// only logs, and the share goes on with whatever path is set at that moment.
			_initThread.join();
		} catch (InterruptedException e) {
			LogUtil.e(e);
		}
	}
	
	public void share(){		
		// Blocks the calling thread until the image write ends. That ordering makes the write to
		// _share_imagePath visible to the reads below.
		waitShareImg();
		OnekeyShare oks = new OnekeyShare();
		oks.setTitle(_activity.getString(R.string.deer_share));
		oks.setText(_activity.getString(R.string.deer_share_content));
		oks.setImagePath(_share_imagePath);
		oks.setFilePath(_share_imagePath);
		oks.setUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.dalberen");
		oks.setTitleUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.dalberen");
		oks.setComment(_activity.getString(R.string.deer_share_content));
		oks.setSite(_activity.getString(R.string.app_name));
		oks.setSiteUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.dalberen");
		
		 // 启动分享GUI 
		oks.setSilent(false);
		oks.setShareFromQQAuthSupport(false);
		oks.setDialogMode();
		oks.disableSSOWhenAuthorize();
		oks.show(_activity);	
	}
	
	public void shareDetail(String shareContent, String shareTitle, String shareUrlPath){
		// Same wait as in share: the caller's title, text and link go with the shared picture once
		// it is ready.
		waitShareImg();
		OnekeyShare oks = new OnekeyShare();
		oks.setTitle(shareTitle);
		oks.setText(shareContent);
		oks.setImagePath(_share_imagePath);
		oks.setFilePath(_share_imagePath);
		oks.setUrl(shareUrlPath);
		oks.setTitleUrl(shareUrlPath);
		oks.setComment(shareContent);
		oks.setSite(_activity.getString(R.string.app_name));
		oks.setSiteUrl(shareUrlPath);
		
		 // 启动分享GUI 
		oks.setSilent(false);
		oks.setShareFromQQAuthSupport(false);
		oks.setDialogMode();
		oks.disableSSOWhenAuthorize();
		oks.show(_activity);
	}
}
