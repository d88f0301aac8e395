package unnamed

import android.util.SparseArray
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/**
 * A pager adapter whose pages are made by [createFragment] and kept while the pager holds them, so
 * the host can reach the page at a position with [getFragment].
 */
abstract class FragmentStatePagerAdapter<T : Fragment>(manager: FragmentManager) :
    androidx.fragment.app.FragmentStatePagerAdapter(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private val pages = SparseArray<T>()

    abstract fun createFragment(position: Int): T

    override fun getItem(position: Int): Fragment = createFragment(position)

    /** The page at [position], or null while the pager does not hold it. */
    fun getFragment(position: Int): T? = pages.get(position)

    @Suppress("UNCHECKED_CAST")
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val page = super.instantiateItem(container, position) as T
        pages.put(position, page)
        return page
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        pages.remove(position)
        super.destroyItem(container, position, item)
    }
}
