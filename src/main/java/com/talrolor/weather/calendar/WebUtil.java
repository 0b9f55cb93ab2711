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
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(privacy));
        context.startActivity(intent);
    }

    public static void goTerms(Context context)
    {
        String terms = "https://docs.example/doc/terms";
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(terms));
        context.startActivity(intent);
    }
    public static String getDataBaseDir(Context targetContext) {
        String base = targetContext.getFilesDir().getAbsolutePath();
        // The compound assignment also changes base; both variables hold the same path ending in
        // "databases/".
        String dir = base += File.separator + "databases/";
        return dir;
    }
    public static String getDataBaseDir() {
        // Depends on the app context being set before this is called.
        String base = App.getContext().getFilesDir().getAbsolutePath();
        String dir = base += File.separator + "databases/";
        return dir;
    }

}
