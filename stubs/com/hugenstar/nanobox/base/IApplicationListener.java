// Stand-in for the channel SDK's application listener interface: the four methods it forwards.
package com.hugenstar.nanobox.base;

import android.content.Context;
import android.content.res.Configuration;

public interface IApplicationListener {

    void onProxyAttachBaseContext(Context base);

    void onProxyCreate();

    void onProxyTerminate();

    void onProxyConfigutationChanged(Configuration newConfig);
}
