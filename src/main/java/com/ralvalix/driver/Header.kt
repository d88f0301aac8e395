package com.ralvalix.driver

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.Toolbar

/**
 * The toolbar a screen's layout carries at its top (id "header"). A fragment hands it to its
 * AppActivity2 (BaseAppFragment.applyHeader), which makes it the screen's action bar, so the
 * title, subtitle, up arrow and options menu show on it.
 */
open class Header @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.toolbarStyle
) : Toolbar(context, attrs, defStyleAttr)
