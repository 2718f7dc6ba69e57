/*
 * Drives an included overlay view that shows either an animated loading image or an error panel
 * with a retry button. The constructor looks up the child views, wires the retry button to an
 * optional callback, applies the error text and starts hidden. showLoading, showError and hide
 * then move the overlay between these states, and the animation is stopped whenever loading is
 * hidden.
 */
package com.dalberen.webview;

import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalberen.R;
import com.dalberen.util.LogUtil;

public class DeerWebviewIncludeView {
	private String 				_errorMsg;
	private View 				_view;
	private ImageView			_loadingImg;
	private LinearLayout		_errorLayout;
	private TextView 			_errorTxt;
	private TextView 			_errorBtn;
	private ErrorClick			_click;
	
	/**
	 * Can be set after construction, because the listener reads _click only when tapped.
	 */
	public void setClick(ErrorClick click) {
		_click = click;
	}

	private DeerWebviewIncludeView(){}
	
	public DeerWebviewIncludeView(View view, String errorMsg) {
		// Any exception during setup is logged and swallowed rather than rethrown.
		try {
			_view = view;
			_errorMsg = errorMsg;
			_loadingImg = (ImageView) _view.findViewById(R.id.deer_error_loading_img);
			_errorLayout = (LinearLayout) _view.findViewById(R.id.deer_error_content_layout);
			_errorTxt = (TextView) _view.findViewById(R.id.deer_error_txt);
			_errorBtn = (TextView) _view.findViewById(R.id.deer_error_retry_btn);

			click();
			setErrorMsg();
			hide();
		} catch (Exception e) {	
			LogUtil.e(e);
		}
	}
	
	/**
	 * A null or empty message keeps the text defined in the layout.
	 */
	private void setErrorMsg(){
		if (!TextUtils.isEmpty(_errorMsg)) {
			_errorTxt.setText(_errorMsg);
		}
	}
	
	public void showLoading() {
		_view.setVisibility(View.VISIBLE);
		_loadingImg.setVisibility(View.VISIBLE);
		_errorLayout.setVisibility(View.GONE);
		
		// The loading image's background must be an AnimationDrawable for this cast to succeed.
		AnimationDrawable animationDrawable = (AnimationDrawable) _loadingImg.getBackground();
		animationDrawable.start();
	}
	
	public void hide() {
		hideLoading();
		_view.setVisibility(View.GONE);
	}
	
	private void hideLoading(){
		_loadingImg.setVisibility(View.GONE);
		
		AnimationDrawable animationDrawable = (AnimationDrawable) _loadingImg.getBackground();
		if(animationDrawable.isRunning()){
			animationDrawable.stop();
		}
	}
	
	public void showError() {
		_view.setVisibility(View.VISIBLE);
		_errorLayout.setVisibility(View.VISIBLE);
		
		// The error panel is shown first, then the loading image and its animation are hidden.
		hideLoading();
	}
	
	private void click() {
		_errorBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps before setClick has been called do nothing.
				if(_click != null){
					_click.onClick();
				}
			}
		});
	}
	
	public interface ErrorClick{
		public void onClick();
	}
}
