/*
 * Hosts a note fragment in contentFrame and forwards to it every touch that reaches the activity.
 * createIntent passes an Instruction under "imageData" and sets no launch flags. onCreate adds the
 * fragment on a fresh start, and onTouchEvent looks it up again later.
 */
package com.ralvalix.driver.ui.note

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import dagger.Lazy
import global.taas.wez.driver.R
import javax.inject.Inject
import unnamed.FragmentHelper
import unnamed.Instruction
import unnamed.NoteFragment
import unnamed.NoteViewModel

class NoteActivity : AppActivity2<NoteViewModel>() {

        @JvmField
        @Inject
        var noteFragment: Lazy<NoteFragment>? = null

        override fun onCreate(savedInstanceState: Bundle?) {
                super.onCreate(savedInstanceState)

                if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
                        FragmentHelper.addFragment(this, noteFragment?.get() as Fragment, R.id.contentFrame)
                }
        }
    
    companion object {
        fun createIntent(context: Context, instruction: Instruction?): Intent {
            return Intent(context, NoteActivity::class.java)
                .putExtra("imageData", instruction)
        }
    }

    override val viewModelClass: Class<NoteViewModel> = NoteViewModel::class.java
    override val layoutId: Int = R.layout.note_act

    /**
     * Android calls this only for touches that no view under the activity consumed. The fragment
     * sees the event first, but the return value still comes from the base handler, so forwarding
     * never changes whether the touch counts as handled. With no fragment shown and a null field,
     * the !! throws.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // The fragment shown in the container is used; after recreation it is the restored instance.
        val shown = supportFragmentManager.findFragmentById(R.id.contentFrame) as? NoteFragment
        (shown ?: noteFragment?.get()!!).handleTouchEvent(event)
        return super.onTouchEvent(event)
    }

}
