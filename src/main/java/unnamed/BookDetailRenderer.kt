package unnamed

import android.view.View
import android.widget.LinearLayout

/** Fills the booking screens' views from a booking's parts. */
object BookDetailRenderer {

    /** Lists the travellers of a shuttle [point] (name and masked phone) under ll_travellers of [view]. */
    fun showTravellers(view: View?, point: BookStop?) {
        val travellers = view?.findViewById<LinearLayout>(ViewIds.ll_travellers) ?: return
        travellers.removeAllViews()
        point?.passengers?.forEach { ItemViewBuilders.addPassengerPhone(travellers, it) }
    }
}
