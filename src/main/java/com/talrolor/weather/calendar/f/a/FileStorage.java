/*
 * Resolves writable app directories and the feedback photo location. getDirectory prefers the
 * app-specific external files directory when external storage is mounted, and internal files
 * otherwise. It falls back to the cache directory when the chosen one can't be created or written.
 * getFeedbackPhotoPath builds its path on top of getDirectory.
 */
package com.talrolor.weather.calendar.f.a;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.talrolor.weather.calendar.core.App;

import java.io.File;

public class FileStorage {

    public static String getDirectory(String subPath) {
        File baseDir = App.getInstance().getFilesDir();
        if (Environment.MEDIA_MOUNTED.equalsIgnoreCase(Environment.getExternalStorageState())) {
            baseDir = App.getInstance().getExternalFilesDir(null);
        }
        File dir = new File(baseDir, subPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        if (!dir.exists() || !dir.isDirectory() || !dir.canWrite()) {
            dir = new File(App.getInstance().getCacheDir(), subPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            if (!dir.exists() || !dir.isDirectory() || !dir.canWrite()) {
                // Null means neither location is usable, so callers must check for it, as
                // getFeedbackPhotoPath does.
                return null;
            }
        }
        return dir.getAbsolutePath();
    }

    public static String getFeedbackPhotoPath(Context context,int i) {
        try {
            String basePhotoPath = getDirectory("photo");
            if (TextUtils.isEmpty(basePhotoPath)) return null;
            File photoFile = new File(basePhotoPath, "feed_back_photo.jpg");
            // Any earlier photo is deleted so that a new capture starts from an absent file.
            if (photoFile.exists()) {
                photoFile.delete();
            }
            Uri contentUri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                contentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", photoFile);
            } else {
                contentUri = Uri.fromFile(photoFile);
            }
            return photoFile.getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }
}
