/*
 * Keeps one app-wide loading dialog in static fields, showing a spinning image and an optional
 * message. create builds and shows it and starts the frame animation. cancel closes it only while
 * the owning activity is still alive. Because all state is static, only one dialog is tracked at a
 * time. setCancelable must run after create, since it uses the dialog that create built.
 */
package com.dalberen.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalberen.R;
import com.dalberen.util.ui.DialogFactory;

@SuppressLint("InflateParams")
public class DeerLoadingDialog {

	/**
	 * The image whose background holds the frame animation, kept so the animation can be stopped
	 * on cancel.
	 */
	private static ImageView _loadingImg = null;
	private static Dialog _dialog = null;
	/**
	 * True from a successful init until the next cancel, so repeated cancel calls do nothing.
	 */
	private static boolean _isStart = false;
	/**
	 * Kept so cancel can skip a dialog whose activity is finishing.
	 */
	private static Activity _activity = null;
	
	public static synchronized void create(Activity activity){
		init(activity,null);
	}
	
	public static synchronized void create(Activity activity,String msg){
		init(activity,msg);
	}
	
	/**
	 * Inflates the layout, shows the dialog, then starts the animation; the image must be looked
	 * up before startAnimation runs.
	 */
	private static void init(Activity activity,String msg){

		View view = LayoutInflater.from(activity).inflate(R.layout.dialog_deer_progress, null);
		_loadingImg = (ImageView) view.findViewById(R.id.deer_progress_dialog_img);
		TextView loadingTxt = (TextView) view.findViewById(R.id.deer_progress_dialog_content);
		// A null or empty message keeps the layout's own text.
		if(!TextUtils.isEmpty(msg)){
			loadingTxt.setText(msg);
		}
		_dialog = DialogFactory.createCenterDialog(activity, view, R.style.custom_dialog, LayoutParams.WRAP_CONTENT, 0.5f,true);
		// The back key cannot close it; only cancel, or setCancelable(true), allows that.
		_dialog.setCancelable(false);
		_dialog.show();
		startAnimation();
		_activity = activity;
		_isStart = true;
	}
	
	public static void cancel(){
		if(_isStart){
			    // The flag is cleared first, so if the activity is already finishing the dialog is
			    // left alone but still counts as cancelled.
			    _isStart = false;
				if(_activity != null && !_activity.isFinishing() && _dialog.isShowing()){
					_dialog.cancel();
					cancelAnimation();
				}
		}
	}
	
	public static synchronized void setCancelable(){
		_dialog.setCancelable(true);
	}
	
	private static void startAnimation() {  
        if (_loadingImg != null) {  
        	// The cast needs the image's background to be an AnimationDrawable set in the layout.
        	AnimationDrawable run = (AnimationDrawable) _loadingImg.getBackground();  
        	run.start();   
        }  
	}  
	
	private static void cancelAnimation(){
		if (_loadingImg != null) {  
			AnimationDrawable run = (AnimationDrawable) _loadingImg.getBackground();   
			if(run.isRunning()){
				run.stop();
			}
		}  
	}

}
