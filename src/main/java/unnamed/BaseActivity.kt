package unnamed

import androidx.fragment.app.FragmentActivity

/** The activity the fragments hand to their dialogs (requireActivity()). */
typealias BaseActivity = FragmentActivity
