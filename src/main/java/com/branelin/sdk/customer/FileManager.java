package com.branelin.sdk.customer;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileManager {

    /**
     * The file the camera writes a photo into: Pictures/cser_photo.jpg under the app's external
     * files, which the CustomerProvider shares.
     */
    public static File getImageFile(Context context) {
        // getExternalFilesDir gives null when shared storage is unavailable. new File(null, name)
        // is then a bare relative path.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, "cser_photo.jpg");
    }
}
