// Stand-in for the NewGG SDK's manager: init logs what it gets.
package com.vxy.newgg;

import android.content.Context;
import android.util.Log;

public class NewGGManagerAlias {

    private static final NewGGManagerAlias INSTANCE = new NewGGManagerAlias();

    public static NewGGManagerAlias getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String name, boolean debug) {
        Log.i("NewGG", "init " + context.getPackageName() + " " + name + " " + debug);
    }
}
