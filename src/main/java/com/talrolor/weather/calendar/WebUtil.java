/*
 * Opens the privacy and terms pages in whichever app handles ACTION_VIEW, and builds the databases
 * directory path under the app's internal files directory.
 */
package com.talrolor.weather.calendar;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.talrolor.weather.calendar.core.App;

import java.io.File;

public class WebUtil {

    public static void goPrivacy(Context context)
    {
        String privacy = "https://docs.example/doc/privacy";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(privacy));
        // No FLAG_ACTIVITY_NEW_TASK is set, so the context passed in should be an Activity;
        // starting from another context can throw.
        context.startActivity(intent);
    }

    public static void goTerms(Context context)
    {
        String terms = "https://docs.example/doc/terms";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(terms));
        context.startActivity(intent);
    }
    public static String getDataBaseDir(Context targetContext) {
        // The result ends with a slash so callers can append a file name directly.
        return targetContext.getFilesDir().getAbsolutePath() + File.separator + "databases/";
    }
    public static String getDataBaseDir() {
        // Depends on the app context being set before this is called.
        return App.getContext().getFilesDir().getAbsolutePath() + File.separator + "databases/";
    }

}
