// Stand-in for the maker's own com.qupworld.lib.library.LifecycleTracker (not published): tracks
// whether any of the app's activities is started, through Application.ActivityLifecycleCallbacks.
// It counts only activities started after it was created, so create it early (Application.onCreate).
package com.qupworld.lib.library;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class LifecycleTracker implements Application.ActivityLifecycleCallbacks {

    /** Activities started and not yet stopped. */
    private int startedActivities;

    @Inject
    public LifecycleTracker(Context context) {
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(this);
    }

    public synchronized boolean isForeground() {
        return startedActivities > 0;
    }

    @Override
    public synchronized void onActivityStarted(Activity activity) {
        startedActivities++;
    }

    @Override
    public synchronized void onActivityStopped(Activity activity) {
        if (startedActivities > 0) {
            startedActivities--;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
