/*
 * Sets the scroll listener once, in the constructor, and it replaces any scroll listener the
 * ListView already had.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager
import android.widget.AbsListView
import android.widget.ListView

/** Puts the keyboard away once the user starts scrolling [listView], so the list can be read. */
class ListScrollHelper(activity: Activity, listView: ListView) {
    init {
        listView.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
                // Only a finger drag hides the keyboard; flings and the idle state leave it as it
                // is.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    val input = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    // With no flags, the hide is not limited to a keyboard that was shown
                    // implicitly.
                    input.hideSoftInputFromWindow(view.windowToken, 0)
                }
            }

            override fun onScroll(view: AbsListView, first: Int, visible: Int, total: Int) {}
        })
    }
}
