/*
 * Implements the IApplicationListener callbacks: it stores the base context on attach and logs a
 * message on create, while terminate and configuration changes do nothing.
 */
package com.android.me.tool;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import com.hugenstar.nanobox.base.IApplicationListener;

public class MyProxyApplication implements IApplicationListener {

    private Context mContext;

    @Override
    public void onProxyAttachBaseContext(Context base) {
        mContext = base;
    }

    @Override
    public void onProxyCreate() {
        Log.e("MyProxy", "On Application Create");
    }

    @Override
    public void onProxyTerminate() {

    }

    @Override
    public void onProxyConfigutationChanged(Configuration newConfig) {

    }

}
