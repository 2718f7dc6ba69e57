/*
 * Builds a Dialog around a given view: centered, full width, of the given height, with an optional
 * vertical offset and a dimmed backdrop. The shorter overload passes an offset of 0. The dialog is
 * returned without being shown.
 */
package com.dalberen.util.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public class DialogFactory {

	public static Dialog createCenterDialog(Context context, View view, int theme,
			int height, float dimAmount, boolean canceledOnTouchOutside) {
		return createCenterDialog(context, view, theme, height, 0, dimAmount,
				canceledOnTouchOutside);
	}

	/**
	 * 居中显示view的对话框: 宽度铺满, 高度为height, 垂直偏移y, 背景变暗dimAmount
	 */
	public static Dialog createCenterDialog(Context context, View view, int theme,
			int height, int y, float dimAmount, boolean canceledOnTouchOutside) {
		Dialog dialog = new Dialog(context, theme);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);

		Window window = dialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.gravity = Gravity.CENTER;
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		// Takes either a pixel value or a ViewGroup.LayoutParams constant such as WRAP_CONTENT.
		params.height = height;
		params.y = y;
		params.dimAmount = dimAmount;
		window.setAttributes(params);
		// dimAmount set above only takes effect with this flag.
		window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		return dialog;
	}
}
