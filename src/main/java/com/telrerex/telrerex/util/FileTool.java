package com.telrerex.telrerex.util;

import android.os.Environment;

import java.io.File;

/**
 * Files in external storage.
 */
public class FileTool {

    /**
     * A file named name + suffix in external storage's DCIM folder, for the camera to write.
     */
    public static File createTempFile(String name, String suffix) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // Creates the DCIM folder if missing; the file itself is not created here.
        dir.mkdirs();
        return new File(dir, name + suffix);
    }
}
