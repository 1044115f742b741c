package com.telrerex.telrerex.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;

/**
 * Shrinks pictures before they are uploaded.
 */
public class PictureUtil {

    /**
     * The picture decoded at the smallest power-of-two fraction of its size that is still at least
     * 480 x 800 (a smaller picture keeps its size).
     */
    public static Bitmap getSmallBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Halves only while both sides stay at least 480 wide and 800 high: 1920 x 3200 gives 4,
        // decoding 480 x 800.
        while (options.outWidth / (sampleSize * 2) >= 480 && options.outHeight / (sampleSize * 2) >= 800) {
            sampleSize *= 2;
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * The folder for shrunk pictures, created when missing.
     */
    public static File getAlbumDir() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "upload");
        // Created on each call when missing; an existing folder is left as it is.
        dir.mkdirs();
        return dir;
    }
}
