// Stand-in for the Kotlin Android Extensions synthetics of layout item_fare (the compiler plugin no longer
// exists), used by DeliveryCompletedFragment (its fare rows): each property finds its view by id in the
// receiver view (an inflated item_fare) on every read, and throws if it is not there.
// res/layout/item_fare.xml declares the ids.
package kotlinx.android.synthetic.main.item_fare.view

import android.view.View
import android.widget.TextView
import androidx.core.view.ViewCompat
import global.taas.wez.driver.R

val View.tv_title: TextView
    get() = ViewCompat.requireViewById<TextView>(this, R.id.tv_title)
val View.tv_value: TextView
    get() = ViewCompat.requireViewById<TextView>(this, R.id.tv_value)
