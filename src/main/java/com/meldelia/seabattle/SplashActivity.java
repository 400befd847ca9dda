/*
 * Shows a fullscreen launch screen and makes sure both storage permissions are granted before it
 * opens the main game activity after a one-second delay. On Android M and later it checks each
 * permission and requests the missing ones. On refusal it shows a dialog that cannot be dismissed,
 * which leads either to the app settings page or to exiting. Returning from settings checks the
 * permissions again. Every grant path calls startGame, and the isStartGame flag lets only one
 * delayed launch open the game per activity instance.
 */
package com.meldelia.seabattle;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.meldelia.seabattle.lib.utils.GameLog;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SplashActivity extends Activity {
    /**
     * Delay in milliseconds before the game activity is opened.
     */
    private final int SPLASH_DISPLAY_LENGTH = 1000;
    /**
     * This one code is used for both the permission request and the settings activity, so both
     * callbacks can recognise their own results.
     */
    private static int permissionRequestCode = 10000;
    private String[] needPermissions = {
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE"};

    /**
     * Kept so that onDestroy and onActivityResult can dismiss it; each refusal overwrites it with
     * a new dialog.
     */
    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        hideBottomUIMenu();

        boolean allPermissionGranted = true;
        // Below M, permissions are granted at install time, so the game starts without any runtime
        // check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Unlike the re-check in onActivityResult, this loop does not stop at the first
            // missing permission.
            for (int i = 0; i < needPermissions.length; i++) {
                String singleName = needPermissions[i];
                int result = ContextCompat.checkSelfPermission(this, singleName);
                if (result != PackageManager.PERMISSION_GRANTED) {
                    allPermissionGranted = false;
                }
            }
            GameLog.logInfo("@@@@@@ allPermissionGranted:" + allPermissionGranted);
            if (!allPermissionGranted) {
                startRequestPermission();
            }else {
                GameLog.logInfo("##### startGame 1");
                startGame();
            }
        }else {
            GameLog.logInfo("##### startGame 2");
            startGame();
        }
    }

    /**
     * Several grant paths can each post a launch, and the first runnable to run sets this flag so
     * the later ones return without opening a second game.
     */
    private boolean isStartGame = false;
    private Handler handler = new Handler();
    private void startGame(){
        // The runnable runs on the UI thread 1000 ms later. That is why isStartGame needs no
        // locking. onDestroy removes it, so a splash that is left or recreated opens no extra game.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isStartGame){
                    return;
                }
                isStartGame = true;
                Intent mainIntent = new Intent(SplashActivity.this, MainGameActivity.class);
                SplashActivity.this.startActivity(mainIntent);
                SplashActivity.this.finish();
            }
        }, SPLASH_DISPLAY_LENGTH);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        // Dismissing the dialog before the window is destroyed keeps it from leaking the
        // activity's window.
        if (dialog != null) {
            dialog.dismiss();
        }
        super.onDestroy();
    }

    private void exitGame(){
        finish();
        // After finish(), System.exit ends the whole process, not just this activity.
        System.exit(0);
    }

    /*全屏显示*/
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void hideBottomUIMenu() {
        //隐藏虚拟按键，并且全屏
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
            // On API 12 to 18 the bars are hidden without immersive mode, so they come back on the
            // first touch; at API 11 or below neither branch runs.
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            // IMMERSIVE_STICKY lets a swipe show the bars only briefly and keeps the layout
            // fullscreen.
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }

    }

    @TargetApi(Build.VERSION_CODES.M)
    private void startRequestPermission() {
        // Both permissions are requested, including one that may already be granted; the answer
        // arrives in onRequestPermissionsResult with this code.
        requestPermissions(needPermissions, permissionRequestCode);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        GameLog.logInfo("Java call ===>>> onRequestPermissionsResult()-length:" + permissions.length);
        if (requestCode == permissionRequestCode) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean allGranted = true;
                // An empty result, as happens when the request is interrupted, counts as refused,
                // so the settings dialog is shown.
                if (permissions.length <= 0) {
                    allGranted = false;
                }
                for (int i = 0; i < permissions.length; i++) {
                    // grantResults is parallel to permissions, so index i holds the result for
                    // permissions[i].
                    int singleResult = grantResults[i];
                    GameLog.logInfo("Java call ===>>> onRequestPermissionsResult():"+permissions[i]+"---"+singleResult);
                    if (singleResult != PackageManager.PERMISSION_GRANTED) {
                        allGranted = false;
                    }
                }
                GameLog.logInfo("Java call ===>>> onRequestPermissionsResult()-allGranted:" + allGranted);
                if (allGranted) {
                    GameLog.logInfo("##### startGame 3");
                    startGame();
                } else {
                    showDialogTipUserGoToAppSetting();
                }
            }
        }
    }

    private void showDialogTipUserGoToAppSetting() {
        // setCancelable(false) blocks Back and outside taps, so the user has to choose settings or
        // exit.
        dialog = new AlertDialog.Builder(this).setTitle("權限不足")
                .setMessage("請在-應用設置-權限-中，授權對應的權限")
                .setPositiveButton("設置", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        goToAppSetting();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        exitGame();
                    }
                }).setCancelable(false).show();
    }

    // 跳转到当前应用的设置界面
    private void goToAppSetting() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A "package" URI with this app's name opens its own details page, and the shared request
        // code makes onActivityResult re-check on return.
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, permissionRequestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The settings screen returns no useful data, so resultCode is ignored and the live
        // permission state is checked instead.
        if (requestCode == permissionRequestCode && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            boolean allPermissionGranted = true;
            for (int i = 0; i < needPermissions.length; i++) {
                String singleName = needPermissions[i];
                int result = ContextCompat.checkSelfPermission(this, singleName);
                if (result != PackageManager.PERMISSION_GRANTED) {
                    allPermissionGranted = false;
                    GameLog.logInfo("@@@@@@ onActivityResult refused");
                    // One refused permission is enough to show the dialog again, so the rest are
                    // not checked.
                    break;
                }
            }
            if (allPermissionGranted){
                // The dialog is dismissed only if it is still showing.
                if (dialog != null && dialog.isShowing()){
                    dialog.dismiss();
                }
                GameLog.logInfo("##### startGame 4");
                startGame();
            }else {
                // If permissions are still missing, a fresh dialog starts the cycle again until
                // the user grants them or exits.
                showDialogTipUserGoToAppSetting();
            }
        }
    }
}
