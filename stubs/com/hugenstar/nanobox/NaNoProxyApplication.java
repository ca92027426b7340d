// Stand-in for the channel SDK's proxy Application (a host part): it creates the
// IApplicationListener that the manifest's meta-data names and forwards its calls to it.
package com.hugenstar.nanobox;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

import com.hugenstar.nanobox.base.IApplicationListener;

public class NaNoProxyApplication extends Application {

    private static final String LISTENER_META_DATA = "NANO_APPLICATION_PROXY_NAME";

    private IApplicationListener mListener;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        try {
            String name = base.getPackageManager()
                    .getApplicationInfo(base.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getString(LISTENER_META_DATA);
            mListener = (IApplicationListener) Class.forName(name).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("No application listener in the manifest", e);
        }
        mListener.onProxyAttachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mListener.onProxyCreate();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        mListener.onProxyTerminate();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mListener.onProxyConfigutationChanged(newConfig);
    }
}
