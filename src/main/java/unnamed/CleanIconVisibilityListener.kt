/*
 * Shows the clear icon while the text holds anything other than nothing or a lone ".", and hides
 * it otherwise.
 */
package unnamed

import android.widget.ImageView

class CleanIconVisibilityListener(private val imvClean: ImageView): Function1<String, Unit> {
    override fun invoke(p1: String) {
        if(p1.isNotEmpty() && p1 != "."){
            imvClean.setVisible()
        } else {
            imvClean.setInvisible()
        }
    }
}
