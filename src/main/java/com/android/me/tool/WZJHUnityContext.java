/*
 * Extends NaNoUnityContext with two public features: capping the display refresh rate, and picking
 * a circular avatar whose file path is sent back to Unity through UnitySendMessage. onCreate
 * initialises NewGGManagerAlias after the base setup. onActivityResult passes results to PhotoUtil
 * so a pending avatar pick can finish. setNotchScreen also caps the refresh rate at 60.
 */
package com.android.me.tool;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.hugenstar.nanobox.NaNoUnityContext;
import com.unity3d.player.UnityPlayer;
import com.vxy.newgg.NewGGManagerAlias;

public class WZJHUnityContext extends NaNoUnityContext {

    private static final String TAG = "Unity";

    private static String CALLBACK_GAME_OBJECT_NAME = "(from_android_callback)";
    private static String CALLBACK_GET_AVATAR = "OnGetAvatarSuc";

    /**
     * Replaces a null message with an empty string before logging and sending it to the callback
     * GameObject.
     */
    private void sendCallbackToUnityEx(String methodName, String message) {
        if (message == null) {
            message = "";
        }
        Log.w(TAG, "sendCallbackToUnityEx:" + methodName + " data=" + message);
        UnityPlayer.UnitySendMessage(CALLBACK_GAME_OBJECT_NAME, methodName, message);
    }

    /**
     * android 9.0及以上版本修改屏幕刷新率
     * @param nTargetRate 目标刷新率
     */
    @SuppressLint("NewApi")
    public void SetRefreashRate(final int nTargetRate) {
        try {
            // Runs only on API 28 and above with a non-null inherited activity; otherwise the call
            // does nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                if (activity != null) {
                    // Posted to the UI thread because window attributes have to be changed there.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                            Display display = activity.getWindow().getWindowManager().getDefaultDisplay();
                            // The rate is only ever lowered. A 90 Hz display with a target of 60
                            // searches the modes, while a display already at 60 is left alone.
                            if (display.getRefreshRate() > nTargetRate) {
                                for (int i=0; i<display.getSupportedModes().length; ++i) {
                                    // The refresh rate is cast to int before comparing, so a mode
                                    // reporting 59.94 counts as 59 and does not match a target of
                                    // 60.
                                    if ((int)display.getSupportedModes()[i].getRefreshRate() == nTargetRate) {
                                        lp.preferredDisplayModeId = display.getSupportedModes()[i].getModeId();
                                        break;
                                    }
                                }
                                // Applies the attributes even if no mode matched, in which case
                                // preferredDisplayModeId keeps its current value.
                                activity.getWindow().setAttributes(lp);
                            }
                        }
                    });
                }
            }
        }  catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getAvatar(int avatarLength) {
        PhotoUtil.getInstance().toGetCircleAvatar(activity, new PhotoUtil.PhotoUtilCallBack() {

            @Override
            public void onSuccess(String path, Bitmap avatarBitmap) {
                // Sends the saved avatar's path to the Unity method named by CALLBACK_GET_AVATAR.
                sendCallbackToUnityEx(CALLBACK_GET_AVATAR, path);
            }
        });

        // The avatar size is passed to PhotoUtil after the pick has been started with the callback
        // above.
        PhotoUtil.getInstance().setAvatarPixel(avatarLength);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Called after the base handling so PhotoUtil can complete a pick started by getAvatar.
        PhotoUtil.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NewGGManagerAlias.getInstance().init(this, "zidou", false);
    }

    @Override
    public void setNotchScreen() {
        super.setNotchScreen();
        // Runs after the base notch setup and applies a 60 Hz cap on devices that support it.
        SetRefreashRate(60);
    }
}
