package com.ralvalix.driver

import com.qupworld.lib.library.LifecycleTracker
import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import com.google.firebase.FirebaseApp
import dagger.android.AndroidInjector
import dagger.android.DispatchingAndroidInjector
import dagger.android.HasAndroidInjector
import java.lang.ref.WeakReference
import javax.inject.Inject

/**
 * The application: builds the Dagger graph that injects every screen, and keeps the activity in
 * front so that notices can be shown over it.
 */
class BaseApplication : Application(), HasAndroidInjector {

    @Inject
    lateinit var androidInjector: DispatchingAndroidInjector<Any>

    /** Made at the start, so it counts every activity (whether the app is in front decides how offers show). */
    @Inject
    lateinit var lifecycleTracker: LifecycleTracker

    private var activeActivity: WeakReference<Activity>? = null

    override fun onCreate() {
        super.onCreate()
        // Firebase's init provider would start it; no provider runs under Robolectric
        FirebaseApp.initializeApp(this)
        DaggerAppComponent.factory().create(this).inject(this)
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) {
                activeActivity = WeakReference(activity)
            }

            override fun onActivityPaused(activity: Activity) {
                if (activeActivity?.get() === activity) activeActivity = null
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    /** The activity in front, or null while none is resumed. */
    fun getActiveContext(): Context? = activeActivity?.get()

    override fun androidInjector(): AndroidInjector<Any> = androidInjector
}
