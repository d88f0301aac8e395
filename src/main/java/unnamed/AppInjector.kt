package unnamed

import android.app.Service
import dagger.android.AndroidInjection

/** Injects the app's services from the application's Dagger graph. */
object AppInjector {

    @JvmStatic
    fun inject(service: Service) {
        AndroidInjection.inject(service)
    }
}
