/*
 * Builds a loading dialog from layout, view, animation and style resources that GameUtil looks up
 * by name, with an animated image and a message supplied by the caller.
 */
package com.meldelia.seabattle.lib.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 自定义加载对话框
 *
 */
public class CustomProgressDialog{
	public static Dialog createLoadingDialog(Context context, String msg) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(GameUtil.getResourcesId("layout", "dhh_loading_dialog"), null);

		LinearLayout layout = (LinearLayout) v.findViewById(GameUtil.getResourcesId("id", "dhh_dialog_view"));
		ImageView spaceshipImage = (ImageView) v.findViewById(GameUtil.getResourcesId("id", "dhh_img"));
		TextView tipTextView = (TextView) v.findViewById(GameUtil.getResourcesId("id", "dhh_tipTextView"));

		// 加载动画
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(context, GameUtil.getResourcesId("anim", "dhh_loading"));
		// 使用ImageView显示动画
		spaceshipImage.startAnimation(hyperspaceJumpAnimation);
		tipTextView.setText(msg);

		// Only the inner dhh_dialog_view layout becomes the content, stretched to fill the dialog.
		// The method only returns the dialog, so the caller must call show(). Because it is not
		// cancelable, the back button does not close it and the caller must dismiss it.
		Dialog loadingDialog = new Dialog(context, GameUtil.getResourcesId("style", "dhh_loading_dialog"));
		loadingDialog.setCancelable(false);
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		return loadingDialog;
	}
}
