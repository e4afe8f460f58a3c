package com.obrelix.eb;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.obrelix.eb.util.Tracker;

/**
 * Application: holds the application context and sets up tracking and image loading before any
 * screen uses them.
 */
public class EmployerBranding extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored before the setup calls below so that they, and any caller of getAppContext(), get
        // a context.
        context = getApplicationContext();

        // Tracking and the image loader are set up here so every screen can use them.
        Tracker.getInstance().initTrackers(context);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
    }

    /**
     * Null until onCreate() of this Application has run.
     */
    public static Context getAppContext() {
        return context;
    }
}
