/*
 * Sets up the test display and starts the app: display() puts refresh-rate modes on Robolectric's
 * default display, and launch() finds the launcher activity through the package manager and drives
 * it through Robolectric's setup. display() has to run before launch(), so that the activity sees
 * the configured modes when it is created. The start test prints which mode the window then asks
 * for.
 */
package com.android.me.tool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Display;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.internal.DisplayConfig;
import org.robolectric.shadows.ShadowDisplayManager;

import java.lang.reflect.Method;
import java.util.function.Consumer;

/**
 * Starts the app as Android would on a 120 Hz device: the application from the manifest, then the
 * manifest's launcher activity until it is resumed. Run by the README's start command, not by the
 * test suite; the tests launch the app through it too.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        // Three modes with ids 1, 2 and 3 at 60, 90 and 120 Hz, and the display currently in mode
        // 3.
        display(3, 60, 90, 120);
        Activity activity = launch();
        System.out.println("Started " + activity.getClass().getName() + " in "
                + activity.getApplication().getClass().getName() + "; the window asks for display mode "
                + activity.getWindow().getAttributes().preferredDisplayModeId + " of modes 1-3 at 60, 90, 120 Hz");
    }

    /** Starts the manifest's launcher activity until it is resumed. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage returns null when the manifest has no launcher activity, and
        // the next line then throws.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The cast to T is unchecked, so a caller expecting a different activity type gets a
        // ClassCastException where it assigns the result.
        Class<T> type = (Class<T>) Class.forName(launch.getComponent().getClassName());
        // setup() runs create, start, post-create and resume and then makes the activity visible,
        // so the activity returned is resumed.
        return Robolectric.buildActivity(type, launch).setup().get();
    }

    /** Gives the default display modes 1, 2, ... at the given rates, running in mode modeId. */
    static void display(int modeId, float... rates) throws Exception {
        Display.Mode[] modes = new Display.Mode[rates.length];
        for (int i = 0; i < rates.length; i++) {
            // Ids start at 1 to match the modeId values callers pass; every mode has the same 1080
            // x 1920 size.
            modes[i] = new Display.Mode(i + 1, 1080, 1920, rates[i]);
        }
        ShadowDisplayManager.setSupportedModes(Display.DEFAULT_DISPLAY, modes);
        // changeDisplay is not public in ShadowDisplayManager, so it is fetched by reflection with
        // its exact parameter types and opened with setAccessible; a Robolectric without that
        // signature makes this throw NoSuchMethodException.
        Method change = ShadowDisplayManager.class.getDeclaredMethod("changeDisplay", int.class, Consumer.class);
        change.setAccessible(true);
        // The method is static, hence the null receiver; the consumer edits the display's config
        // so that its supported modes and current mode match the arguments.
        change.invoke(null, Display.DEFAULT_DISPLAY, (Consumer<DisplayConfig>) config -> {
            config.supportedModes = modes;
            config.modeId = modeId;
        });
    }
}
