package com.lorrotor.androidplugin;

import android.content.Context;

import com.lorrotor.thirdpart.ThirdPartManager;

import net.telrotia.sdk.U3dApplication;

import java.io.File;

/**
 * The game's Application: the wallet SDK's start, then the third parties'.
 */
public class UnityApplication extends U3dApplication {
    private static UnityApplication instance;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        instance = this;
        ThirdPartManager.getInstance().applicationAttachBaseContext(this, base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ThirdPartManager.getInstance().applicationInit(this);
    }

    /** The folder for chat images, in the app's cache; made if missing. */
    public static String getImageCachePath() {
        File folder = new File(instance.getCacheDir(), "chat_image");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder.getAbsolutePath();
    }
}
