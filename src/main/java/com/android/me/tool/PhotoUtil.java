/*
 * Lets an Activity hand off avatar picking: toGetCircleAvatar stores the callback and opens the
 * system image picker, and the same Activity must forward its own onActivityResult here, because
 * nothing else receives the picker's answer. The shared singleton holds the callback and the
 * avatar size between those two calls, so setAvatarPixel has to run before the result arrives. On
 * a matching result the picture is decoded, cut to a round square by toCircle, written to the
 * app's files directory and passed to the callback with its absolute path.
 */
package com.android.me.tool;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Picks a picture from the system's image picker and turns it into a round avatar, saved as a PNG
 * in the app's own storage. One instance keeps the callback until the picker's result comes back.
 */
public class PhotoUtil {
    private static final String TAG = "PhotoUtil";
    /**
     * Marks the picker request so onActivityResult can tell its answer from other results; a
     * result with any other request code is ignored.
     */
    private static final int REQUEST_PICK_IMAGE = 0x5A01;
    private static final String AVATAR_FILE_NAME = "avatar.png";

    /**
     * One instance is shared by every caller, so a second toGetCircleAvatar before the first
     * result arrives replaces the first callback.
     */
    private static PhotoUtil sInstance;

    /**
     * Set by toGetCircleAvatar and never cleared, so a later matching result calls the same
     * callback again.
     */
    private PhotoUtilCallBack mCallBack;
    /**
     * Side of the avatar in pixels; it is 0 until setAvatarPixel runs, and Bitmap creation in
     * toCircle accepts only a positive side, so it must be set before the result is handled.
     */
    private int mAvatarPixel;

    public static synchronized PhotoUtil getInstance() {
        if (sInstance == null) {
            sInstance = new PhotoUtil();
        }
        return sInstance;
    }

    public interface PhotoUtilCallBack {
        void onSuccess(String path, Bitmap avatarBitmap);
    }

    public void toGetCircleAvatar(Activity activity, PhotoUtilCallBack callBack) {
        mCallBack = callBack;
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    public void setAvatarPixel(int avatarPixel) {
        mAvatarPixel = avatarPixel;
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Returns without a callback on a foreign request code, a cancelled pick, a result without
        // a URI, or when no callback was registered.
        if (requestCode != REQUEST_PICK_IMAGE || resultCode != Activity.RESULT_OK
                || data == null || data.getData() == null || mCallBack == null) {
            return;
        }
        try {
            Bitmap picture;
            // Try-with-resources closes the stream before the picture is processed; decodeStream
            // gives null for content that is not an image.
            try (InputStream in = activity.getContentResolver().openInputStream(data.getData())) {
                picture = BitmapFactory.decodeStream(in);
            }
            if (picture == null) {
                Log.w(TAG, "not a picture: " + data.getData());
                return;
            }
            Bitmap avatar = toCircle(picture, mAvatarPixel);
            // Every avatar is written under the same file name, so each pick overwrites the
            // previous file.
            File file = new File(activity.getFilesDir(), AVATAR_FILE_NAME);
            try (FileOutputStream out = new FileOutputStream(file)) {
                avatar.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            mCallBack.onSuccess(file.getAbsolutePath(), avatar);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The picture's largest centred square, scaled to side x side, with everything outside the
     * inscribed circle transparent.
     */
    private static Bitmap toCircle(Bitmap picture, int side) {
        // Worked case: for a 120 x 80 picture, square is 80 and the crop starts at x = (120 - 80)
        // / 2 = 20, y = 0, so the middle 80 x 80 is kept and then scaled to side x side.
        int square = Math.min(picture.getWidth(), picture.getHeight());
        Bitmap cropped = Bitmap.createBitmap(picture, (picture.getWidth() - square) / 2,
                (picture.getHeight() - square) / 2, square, square);
        Bitmap scaled = Bitmap.createScaledBitmap(cropped, side, side, true);

        Bitmap avatar = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(avatar);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The opaque circle is drawn first; SRC_IN then keeps the picture's pixels only where the
        // circle has alpha, so swapping the two draws would leave the whole square visible.
        canvas.drawCircle(side / 2f, side / 2f, side / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(scaled, 0, 0, paint);
        return avatar;
    }
}
