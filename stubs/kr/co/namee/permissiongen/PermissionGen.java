// Stand-in for the PermissionGen library: asks for runtime permissions and calls the activity's marked method for the answer.
package kr.co.namee.permissiongen;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.lang.reflect.Method;

public class PermissionGen {
	private final Activity activity;
	private int requestCode;
	private String[] permissions = {};

	private PermissionGen(Activity activity) {
		this.activity = activity;
	}

	public static PermissionGen with(Activity activity) {
		return new PermissionGen(activity);
	}

	public PermissionGen addRequestCode(int requestCode) {
		this.requestCode = requestCode;
		return this;
	}

	public PermissionGen permissions(String... permissions) {
		this.permissions = permissions;
		return this;
	}

	/** Calls the @PermissionSuccess method at once when all are granted, else asks the user. */
	public void request() {
		for (String p : permissions) {
			if (activity.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
				// Asks again for every listed permission, including those already granted, while
				// the PermissionGen library asks only for the ones not yet granted.
				activity.requestPermissions(permissions, requestCode);
				return;
			}
		}
		invoke(activity, requestCode, true);
	}

	public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
		// An empty result, as from a cancelled request, runs the @PermissionFail method here; the
		// library runs @PermissionSuccess when no result is denied.
		boolean granted = grantResults.length > 0;
		for (int r : grantResults) {
			granted &= r == PackageManager.PERMISSION_GRANTED;
		}
		invoke(activity, requestCode, granted);
	}

	private static void invoke(Activity activity, int requestCode, boolean granted) {
		for (Method m : activity.getClass().getDeclaredMethods()) {
			PermissionSuccess s = m.getAnnotation(PermissionSuccess.class);
			PermissionFail f = m.getAnnotation(PermissionFail.class);
			if (granted ? s != null && s.requestCode() == requestCode : f != null && f.requestCode() == requestCode) {
				try {
					m.setAccessible(true);
					m.invoke(activity);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
				return;
			}
		}
	}
}
