/*
 * Robolectric tests for WZJHUnityContext, started through Start.launch: the manifest's
 * application, the NewGG init at launch, the display mode the window asks for, and the avatar path
 * from getAvatar through the image picker back to Unity. Outcomes are read from ShadowLog messages
 * and from the window's preferredDisplayModeId, where 0 means no mode was requested. The avatar
 * tests feed the picker's result in through shadows and decode the file whose path comes back in
 * the Unity message.
 */
package com.android.me.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class WZJHUnityContextTest {

    private static boolean logged(String tag, String message) {
        // True only when some message under the tag equals the text exactly.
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
        // With modes 1 to 3 at 60, 90 and 120 Hz and the display in mode 3, launch is expected to
        // ask for mode 1, the 60 Hz one.
        Start.display(3, 60, 90, 120);
        WZJHUnityContext activity = Start.launch();
        assertTrue(logged("NewGG", "init com.android.me.tool zidou false"));
        assertEquals(1, preferredMode(activity));
    }

    @Test
    public void refreshRatePicksTheModeOfTheTargetRate() throws Exception {
        Start.display(3, 60, 90, 120);
        WZJHUnityContext activity = Start.launch();
        // 90 Hz is mode 2 in the list set above.
        activity.SetRefreashRate(90);
        assertEquals(2, preferredMode(activity));
    }

    @Test
    public void refreshRateKeepsTheWindowWhenNotFasterOrNoModeMatches() throws Exception {
        // Already at 60 Hz in mode 1, so launch is expected to leave the preference at 0.
        Start.display(1, 60, 90, 120);
        assertEquals(0, preferredMode(Start.launch()));

        // Only 90 and 120 Hz exist, so no mode matches 60 and the preference stays 0 both after
        // launch and after SetRefreashRate(60).
        Start.display(2, 90, 120);
        WZJHUnityContext activity = Start.launch();
        activity.SetRefreashRate(60);
        assertEquals(0, preferredMode(activity));
    }

    /** A 120 x 80 PNG, blue at the sides and red in its centred 80 x 80 square. */
    private static byte[] picture() {
        Bitmap picture = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        // Columns 20 to 99 are red: the centred 80 x 80 square of a 120-wide picture, which is the
        // same square PhotoUtil crops, starting at (120 - 80) / 2 = 20.
        for (int x = 20; x < 100; x++) {
            for (int y = 0; y < 80; y++) {
                picture.setPixel(x, y, Color.RED);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    /** Launches the app, calls getAvatar(64) and answers the picker with the given content. */
    private static void pick(int resultCode, byte[] content) throws Exception {
        WZJHUnityContext activity = Start.launch();
        activity.getAvatar(64);
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picker.getData());
        Uri uri = Uri.parse("content://media/external/images/media/7");
        // The shadow content resolver serves these bytes for the URI that the result intent
        // carries.
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(content));
        // Delivers the result to the activity's onActivityResult as the picker would, with the
        // request code of the intent the activity started.
        shadowOf(activity).receiveResult(picker, resultCode, new Intent().setData(uri));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void avatarComesBackToUnityAsARoundSquareFile() throws Exception {
        pick(Activity.RESULT_OK, picture());

        // UnityPlayer.UnitySendMessage logs each call as gameObject.methodName(message) under tag
        // UnityPlayer, so the first such log carries the avatar path.
        String sent = ShadowLog.getLogsForTag("UnityPlayer").get(0).msg;
        String prefix = "(from_android_callback).OnGetAvatarSuc(";
        assertTrue(sent, sent.startsWith(prefix) && sent.endsWith(".png)"));
        // Strips the prefix and the closing parenthesis, leaving the path of the saved file.
        byte[] file = Files.readAllBytes(Paths.get(sent.substring(prefix.length(), sent.length() - 1)));
        Bitmap avatar = BitmapFactory.decodeByteArray(file, 0, file.length);
        assertEquals(64, avatar.getWidth());
        assertEquals(64, avatar.getHeight());
        // At side 64 the circle has centre (32, 32) and radius 32: (3, 32) is 29 from the centre,
        // so it is inside and red, which also shows that no blue from the sides was kept; (0, 0)
        // is about 45 away, outside the circle, so it is fully transparent.
        assertEquals(Color.RED, avatar.getPixel(32, 32));
        assertEquals(Color.RED, avatar.getPixel(3, 32));
        assertEquals(0, Color.alpha(avatar.getPixel(0, 0)));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cancelledOrUnreadablePickSendsNothing() throws Exception {
        pick(Activity.RESULT_CANCELED, picture());
        // These text bytes decode to no bitmap, so, like the cancelled pick, this must send
        // nothing to Unity.
        pick(Activity.RESULT_OK, "no picture".getBytes());
        assertTrue(ShadowLog.getLogsForTag("UnityPlayer").isEmpty());
    }
}
