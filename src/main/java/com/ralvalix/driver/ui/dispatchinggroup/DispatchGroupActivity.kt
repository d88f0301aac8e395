/*
 * Receives dispatch requests for one or several books and fans them out as DispatchRequestEvent
 * posts on the shared bus. Each id goes through dispatchBook, which posts the event and then asks
 * BookNotifier to dispose of that book's offer timer and track the id. Launching shows the screen
 * over the lock screen and adds a DispatchGroupFragment. Ids reach dispatchBook only through
 * onNewIntent, not from the intent that first creates the activity.
 */
package com.ralvalix.driver.ui.dispatchinggroup

import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import com.ralvalix.driver.AppActivity2
import com.ralvalix.driver.ui.dipatching.DispatchDismissCallback
import global.taas.wez.driver.R
import java.util.ArrayList
import unnamed.BookNotifier
import unnamed.DispatchGroupFragment
import unnamed.DispatchRequestEvent
import unnamed.FragmentHelper
import unnamed.MainViewModel

class DispatchGroupActivity : AppActivity2<MainViewModel>() {

    /**
     * Called once per id, so a list of n ids yields n bus posts and n BookNotifier updates.
     */
    fun dispatchBook(bookId: String) {
        bus.post(DispatchRequestEvent(bookId))
        BookNotifier.disposeOfferTimer(bookId)
        BookNotifier.trackBookId(bookId)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startServiceIfNotRunning()
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true)
            setTurnScreenOn(true)
            val keyguardManager = getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
            if (keyguardManager.isKeyguardLocked) {
                // asking user to dismiss lockscreen
                keyguardManager.requestDismissKeyguard(this, DispatchDismissCallback())
            }
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
            window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD)
        }


        // Only an empty container gets a fragment, so recreation keeps the restored instance; the
        // fragment is constructed directly rather than injected.
        val fragment = supportFragmentManager.findFragmentById(R.id.contentFrame)
        if (fragment == null) {
            FragmentHelper.addFragment(
                this@DispatchGroupActivity,
                DispatchGroupFragment(), R.id.contentFrame
            )
        }
    }

    /**
     * The single id and the list are both handled in one intent. For example, bookId "A" with
     * bookIds ["B","C"] dispatches A, then B, then C. The intent is not stored with setIntent.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val newBookId = intent?.getStringExtra(bookIdKey)
        // A null or empty single id is skipped, but elements of the list are dispatched without
        // that check.
        if (!newBookId.isNullOrEmpty()) {
            dispatchBook(newBookId)
        }
        val bookIds = intent?.getStringArrayListExtra(bookIdsKey)
        if (!bookIds.isNullOrEmpty()) {
            for (bookId in bookIds) {
                dispatchBook(bookId)
            }
        }
    }

    companion object {
        const val bookIdKey = "bookId"
        const val bookIdsKey = "bookIds"

        fun createIntent(context: Context, bookId: String?): Intent {
            return Intent(context, DispatchGroupActivity::class.java)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(bookIdKey, bookId)
        }

        /**
         * This builder sets no task flags, unlike createIntent, and carries only the list extra.
         */
        fun createBooksIntent(context: Context, bookIds: ArrayList<String>?): Intent {
            return Intent(context, DispatchGroupActivity::class.java)
                .putExtra(bookIdsKey, bookIds)
        }
    }

    override val viewModelClass = MainViewModel::class.java

    override val layoutId = R.layout.dispatch_act

}
