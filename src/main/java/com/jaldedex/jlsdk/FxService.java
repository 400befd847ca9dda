/*
 * Keeps at most one floating button on screen for the signed-in user and opens a user-center
 * dialog when it is tapped. All state is static, so every FxService instance shares the same user,
 * button and window manager. The button goes into a system overlay when the saved "window"
 * preference is "on" and adding it succeeds; otherwise it goes inside the activity's content view.
 * Logging out from the dialog removes the button, clears the user and notifies SDKManager's
 * listener.
 */
package com.jaldedex.jlsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jaldedex.jlsdk.base.UserInfo;
import com.jaldedex.jlsdk.utils.SPUtils;
import com.jaldedex.xutils.BitmapUtils;

// 登录后的悬浮按钮与用户中心
public class FxService {
	private static FxService sInstance;
	private static UserInfo sUser;
	private static Button sFloat;
	private static WindowManager sWm; // 悬浮窗模式时非空

	/**
	 * The activity argument is not used; constructing only makes this the shared instance that
	 * initFxService returns.
	 */
	public FxService(Activity activity) {
		sInstance = this;
	}

	public static FxService initFxService() {
		return sInstance != null ? sInstance : new FxService(null);
	}

	public void setUserInfo(UserInfo userInfo) {
		sUser = userInfo;
	}

	// 显示或移除悬浮按钮，同时只有一个
	public void showFloatView(final Activity activity, boolean show) {
		// Any existing button is taken down first; a non-null sWm marks that it was added to the
		// window manager rather than to a view group.
		if (sFloat != null) {
			if (sWm != null) {
				sWm.removeView(sFloat);
			} else if (sFloat.getParent() instanceof ViewGroup) {
				((ViewGroup) sFloat.getParent()).removeView(sFloat);
			}
			sFloat = null;
			sWm = null;
		}
		// A null user or a null activity makes the call only remove, the same as show being false.
		if (!show || sUser == null || activity == null) {
			return;
		}
		sFloat = (Button) activity.getLayoutInflater().inflate(R.layout.jl_float, null);
		sFloat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showUserCenter(activity);
			}
		});
		int wrap = ViewGroup.LayoutParams.WRAP_CONTENT;
		if ("on".equals(SPUtils.getAll(activity).get("window"))) {
			// API 26 and later need TYPE_APPLICATION_OVERLAY for app overlays, while older
			// versions use TYPE_PHONE; FLAG_NOT_FOCUSABLE leaves key input to the game.
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams(wrap, wrap,
					Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
			lp.gravity = Gravity.TOP | Gravity.LEFT;
			sWm = (WindowManager) activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
			try {
				sWm.addView(sFloat, lp);
				return;
			} catch (RuntimeException e) { // 没有悬浮窗权限时放在界面内
				sWm = null;
			}
		}
		activity.addContentView(sFloat, new FrameLayout.LayoutParams(wrap, wrap, Gravity.TOP | Gravity.LEFT));
	}

	// 用户中心：昵称、uid、头像与登出
	public void showUserCenter(final Activity activity) {
		if (sUser == null) {
			return;
		}
		final Dialog dialog = new Dialog(activity);
		dialog.setContentView(R.layout.jl_center);
		((TextView) dialog.findViewById(R.id.tv_nickname)).setText(sUser.getNickName());
		((TextView) dialog.findViewById(R.id.tv_uid)).setText(sUser.getUid());
		if (!TextUtils.isEmpty(sUser.getImageUrl())) {
			new BitmapUtils(activity).display(dialog.findViewById(R.id.iv_head), sUser.getImageUrl());
		}
		dialog.findViewById(R.id.btn_logout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				showFloatView(activity, false);
				sUser = null;
				SDKManager.getInstance().LogoutCallback();
			}
		});
		dialog.show();
	}
}
