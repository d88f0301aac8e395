package unnamed

import android.os.Looper
import androidx.lifecycle.MutableLiveData

/**
 * The live data the view models publish through. A value set off the main thread is posted to it,
 * so request callbacks may run on any dispatcher. [reset], [clear], [setEmpty] and [d] all publish
 * null: "no data" for the observers.
 */
open class BookingLiveData<T> : MutableLiveData<T>() {

    override fun setValue(value: T?) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.setValue(value)
        } else {
            postValue(value)
        }
    }

    fun reset() {
        value = null
    }

    fun clear() {
        value = null
    }

    fun setEmpty() {
        value = null
    }

    fun d() {
        value = null
    }
}
