/*
 * Lets the Unity side pick a photo from the gallery or take one with the camera, then reports a
 * local file path back through the HandlePickPhoto message. Both open methods start an activity
 * from UnityPlayer.currentActivity. The host activity must pass its results to onActivityResult,
 * or no reply is sent. The camera writes to a fixed camera.jpg and a picked image is copied to a
 * fixed album.jpg, so each new photo overwrites the last one.
 */
package com.meldelia.seabattle.lib.photo;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.meldelia.seabattle.lib.utils.GameLog;
import com.meldelia.seabattle.lib.utils.GameUtil;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 从相册选择图片或拍照，图片路径发送给Unity
 */
public class PhotoManager {
	private static final int REQUEST_ALBUM = 6001;
	private static final int REQUEST_CAMERA = 6002;
	private static PhotoManager mInstance;
	private File mCameraFile; // 拍照保存的文件

	public static synchronized PhotoManager getInstance() {
		if (mInstance == null) {
			mInstance = new PhotoManager();
		}
		return mInstance;
	}

	public void openPhotoAlbum() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		UnityPlayer.currentActivity.startActivityForResult(intent, REQUEST_ALBUM);
	}

	public void openCamera() {
		Activity activity = UnityPlayer.currentActivity;
		File dir = activity.getExternalFilesDir(null);
		// Falls back to internal storage when external files storage is unavailable; the old file
		// is deleted so that the exists check after capture only sees this shot.
		mCameraFile = new File(dir != null ? dir : activity.getFilesDir(), "camera.jpg");
		mCameraFile.delete();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		Uri uri = Uri.fromFile(mCameraFile);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		// 自行设置ClipData，系统不再把file://转换为MediaStore地址
		intent.setClipData(ClipData.newRawUri("", uri));
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		activity.startActivityForResult(intent, REQUEST_CAMERA);
	}

	// 取消或失败时发送空路径
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results for other request codes are left alone and get no reply.
		if (requestCode != REQUEST_ALBUM && requestCode != REQUEST_CAMERA) {
			return;
		}
		String path = "";
		if (resultCode == Activity.RESULT_OK) {
			try {
				if (requestCode == REQUEST_CAMERA) {
					// If mCameraFile is null because openCamera never ran on this instance, the
					// exception is caught below and path stays empty.
					path = mCameraFile.exists() ? mCameraFile.getPath() : "";
				} else {
					// 把选中的图片复制到应用目录
					Activity activity = UnityPlayer.currentActivity;
					File file = new File(activity.getFilesDir(), "album.jpg");
					InputStream in = activity.getContentResolver().openInputStream(data.getData());
					try {
						OutputStream out = new FileOutputStream(file);
						try {
							GameUtil.copyStream(in, out);
						} finally {
							out.close();
						}
					} finally {
						in.close();
					}
					path = file.getPath();
				}
			} catch (Exception e) {
				GameLog.logError("PhotoManager: " + e);
			}
		}
		Bundle b = new Bundle();
		b.putString("photoPath", path);
		GameUtil.sendMessageToUnity3D("HandlePickPhoto", b);
	}
}
