package com.bridania.master.camera;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.bridania.master.util.ContextHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Files for the camera to write a photo to: in the app's own pictures folder, shared with the
 * camera app through the app's FileProvider.
 */
public class CameraUtils {

    public static final int MEDIA_TYPE_IMAGE = 1;

    /**
     * A new, not yet written file for the given media type (only MEDIA_TYPE_IMAGE gives one), named
     * after the time, e.g. IMG_20270704_153000.jpg; null for another type or when the folder cannot
     * be made.
     */
    public static File getOutputMediaFile(int type) {
        if (type != MEDIA_TYPE_IMAGE) {
            return null;
        }
        // The app-specific external pictures folder needs no storage permission. It is null when
        // external storage is not available.
        File folder = ContextHelper.getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (folder == null || (!folder.isDirectory() && !folder.mkdirs())) {
            return null;
        }
        // Locale.US keeps the digits ASCII in any device language. Names change only once a
        // second, so two calls within the same second give the same file.
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        return new File(folder, "IMG_" + time + ".jpg");
    }

    /**
     * The content Uri under which other apps (the camera) may write the file.
     */
    public static Uri getOutputMediaFileUri(Context context, File file) {
        // The authority must match the provider declared for this package: the package name plus
        // ".fileprovider".
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }
}
