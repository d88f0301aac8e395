// Stand-in for the Kotlin Android Extensions synthetics of layout intercity_completed_trip_item (the
// compiler plugin no longer exists), used by IntercityCompletedTripAdapter (its rows): each property finds
// its view by id in the receiver view (an inflated intercity_completed_trip_item) on every read, and throws
// if it is not there. res/layout/intercity_completed_trip_item.xml declares the ids.
package kotlinx.android.synthetic.main.intercity_completed_trip_item.view

import android.view.View
import android.widget.TextView
import androidx.core.view.ViewCompat
import global.taas.wez.driver.R

val View.tvBookId: TextView
    get() = ViewCompat.requireViewById<TextView>(this, R.id.tvBookId)
val View.tvPaxName: TextView
    get() = ViewCompat.requireViewById<TextView>(this, R.id.tvPaxName)
val View.tvMethod: TextView
    get() = ViewCompat.requireViewById<TextView>(this, R.id.tvMethod)
val View.tvFare: TextView
    get() = ViewCompat.requireViewById<TextView>(this, R.id.tvFare)
val View.viewCenter: View
    get() = ViewCompat.requireViewById<View>(this, R.id.viewCenter)
val View.tvPromo: TextView
    get() = ViewCompat.requireViewById<TextView>(this, R.id.tvPromo)
