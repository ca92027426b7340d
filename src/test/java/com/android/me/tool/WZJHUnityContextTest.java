package com.android.me.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class WZJHUnityContextTest {

    private static boolean logged(String tag, String message) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.equals(message));
    }

    private static int preferredMode(WZJHUnityContext activity) {
        return activity.getWindow().getAttributes().preferredDisplayModeId;
    }

    @Test
    public void applicationFromManifestRunsTheProxyCreate() {
        assertEquals("com.hugenstar.nanobox.NaNoProxyApplication", RuntimeEnvironment.getApplication().getClass().getName());
        assertTrue(logged("MyProxy", "On Application Create"));
    }

    @Test
    public void launchInitsNewGGAndAsksFor60Hz() throws Exception {
        Start.display(3, 60, 90, 120);
        WZJHUnityContext activity = Start.launch();
        assertTrue(logged("NewGG", "init com.android.me.tool zidou false"));
        assertEquals(1, preferredMode(activity));
    }

    @Test
    public void refreshRatePicksTheModeOfTheTargetRate() throws Exception {
        Start.display(3, 60, 90, 120);
        WZJHUnityContext activity = Start.launch();
        activity.SetRefreashRate(90);
        assertEquals(2, preferredMode(activity));
    }

    @Test
    public void refreshRateKeepsTheWindowWhenNotFasterOrNoModeMatches() throws Exception {
        Start.display(1, 60, 90, 120);
        assertEquals(0, preferredMode(Start.launch()));

        Start.display(2, 90, 120);
        WZJHUnityContext activity = Start.launch();
        activity.SetRefreashRate(60);
        assertEquals(0, preferredMode(activity));
    }
}
