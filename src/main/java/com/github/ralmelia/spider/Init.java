/*
 * Holds the process-wide state the spiders share: the Application, the activity in front, a cached
 * thread pool for background work, a main-thread Handler and the local ProxyHandler server. init
 * must run before context(), the server or anything that needs an activity; later calls only
 * refresh the activity. Lifecycle callbacks keep activity pointing at the most recently created or
 * resumed activity and clear it when that one is destroyed.
 */
package com.github.ralmelia.spider;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.github.ralmelia.parser.merge.download.ProxyHandler;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Init {
    public static boolean initialized;
    public static boolean reachable;

    /**
     * A cached pool creates threads on demand and reuses idle ones, so a queued task never waits
     * behind another task.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static Application application;
    private static Activity activity;
    /**
     * Started once, by the first init call. Proxy.getUrl reads its listening port.
     */
    static final ProxyHandler server = new ProxyHandler();

    public static void init(Context context) {
        if (context instanceof Activity) activity = (Activity) context;
        // Only the first call gets past this check, so the server starts once and the callbacks
        // are registered once. Later calls can still update activity on the line above.
        if (application != null) return;
        application = (Application) context.getApplicationContext();
        // A failed start is printed, and init goes on to register the lifecycle callbacks anyway.
        try {
            server.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle state) {
                activity = a;
            }

            public void onActivityStarted(Activity a) {
            }

            public void onActivityResumed(Activity a) {
                activity = a;
            }

            public void onActivityPaused(Activity a) {
            }

            public void onActivityStopped(Activity a) {
            }

            public void onActivitySaveInstanceState(Activity a, Bundle state) {
            }

            public void onActivityDestroyed(Activity a) {
                // The field is cleared only when the destroyed activity is the one held, so a
                // newer activity that already took its place is kept.
                if (activity == a) activity = null;
            }
        });
    }

    public static Context context() {
        return application;
    }

    public static Activity getActivity() {
        return activity;
    }

    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    public static void run(Runnable runnable) {
        // Posts the task to the main looper, which dialogs and other UI work need.
        handler.post(runnable);
    }

    public static void checkPermission() {
        Activity a = getActivity();
        // Does nothing when there is no activity or when external-storage write permission is
        // already granted. Otherwise it asks for that permission with request code 1.
        if (a == null || a.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) return;
        a.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
    }
}
