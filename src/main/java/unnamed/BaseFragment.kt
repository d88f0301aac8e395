package unnamed

import android.content.Context
import androidx.fragment.app.Fragment
import dagger.android.AndroidInjector
import dagger.android.DispatchingAndroidInjector
import dagger.android.HasAndroidInjector

/**
 * Base of the app's fragments. Fragments built by the injector arrive injected; one the system
 * re-creates (after a process restart) is injected here, on attach, by the nearest parent
 * fragment, activity or application that has an injector bound for its class.
 */
abstract class BaseFragment : Fragment() {

    override fun onAttach(context: Context) {
        injectMembers()
        super.onAttach(context)
    }

    private fun injectMembers() {
        var parent = parentFragment
        while (parent != null) {
            if (parent is HasAndroidInjector && tryInject(parent.androidInjector())) return
            parent = parent.parentFragment
        }
        val activity = activity
        if (activity is HasAndroidInjector && tryInject(activity.androidInjector())) return
        val application = activity?.application
        if (application is HasAndroidInjector) tryInject(application.androidInjector())
    }

    private fun tryInject(injector: AndroidInjector<Any>): Boolean {
        if (injector is DispatchingAndroidInjector<Any>) return injector.maybeInject(this)
        return try {
            injector.inject(this)
            true
        } catch (e: IllegalArgumentException) {
            false
        }
    }
}
