/*
 * Shows a full-screen dispatch offer for one book, even over the lock screen, and logs each time a
 * book id arrives. It reads the id from the "bookId" extra of the launching intent, logs it
 * through reportDispatch, and adds the injected DispatchBookFragment to contentFrame. A later
 * intent with a different id replaces that fragment. The activity's current id lives in
 * currentBookId, and the companion builders put the id under the same key.
 */
package com.ralvalix.driver.ui.dipatching

import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import global.taas.wez.driver.R
import javax.inject.Inject
import javax.inject.Provider
import org.json.JSONObject
import unnamed.AppLogger
import unnamed.DispatchBookFragment
import unnamed.DispatchViewModel
import unnamed.FragmentHelper

class DispatchActivity : AppActivity2<DispatchViewModel>() {
    @Inject
    @JvmField
    var fragmentProvider: Provider<DispatchBookFragment>? = null

    /**
     * Holds the id of the book now on screen; onNewIntent compares against it to tell a repeat
     * from a new book.
     */
    var currentBookId: String? = null

    /**
     * Builds a JSON payload of the message and book id and hands it to AppLogger under the
     * "NotificationService"/"rqJob" tags. runCatching swallows any exception, so a failed log
     * never stops onCreate or onNewIntent. A null id removes the "bookId" key from the JSONObject,
     * leaving only the message.
     */
    fun reportDispatch(id: String?, message: String) {
        kotlin.runCatching {
            val data = JSONObject().apply {
                put("message", message)
                put("bookId", id)
            }
            AppLogger.log("NotificationService", "rqJob", data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startServiceIfNotRunning()
        // Keeps the display awake while the offer is shown, on every API level.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // From API 27 the activity's own lock-screen setters are used; older versions get the
        // equivalent window flags below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true)
            setTurnScreenOn(true)
            val keyguardManager = getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
            // Dismissal is requested only when the keyguard is actually locked.
            if (keyguardManager.isKeyguardLocked) {
                // asking user to dismiss lockscreen
                keyguardManager.requestDismissKeyguard(this, DispatchDismissCallback())
            }
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
            window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD)
        }


        currentBookId = intent?.getStringExtra("bookId")
        reportDispatch(currentBookId, "book show dispatch")

        // After recreation the FragmentManager has already restored the fragment, so adding only
        // when the container is empty avoids stacking a duplicate.
        val fragment = supportFragmentManager.findFragmentById(R.id.contentFrame)
        if (fragment == null) {
            FragmentHelper.addFragment(this@DispatchActivity, fragmentProvider?.get() as Fragment, R.id.contentFrame)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        // Equality here also treats two null ids as the same book.
        val newBookId = intent?.getStringExtra("bookId")
        reportDispatch(newBookId, "onNewIntent book show dispatch")
        // A repeat intent for the book already shown is logged but otherwise ignored.
        if (newBookId == currentBookId) return
        currentBookId = newBookId
        // Updating the activity's intent makes later getIntent calls see the new book id rather
        // than the launch one.
        setIntent(intent)

        // A new book id replaces the shown offer with a fragment for the new book (the provider
        // reads the id from the new intent).
        supportFragmentManager.beginTransaction()
            .replace(R.id.contentFrame, fragmentProvider?.get() as Fragment)
            .commit()
    }

    companion object {
        const val bookIdKey = "bookId"

        /**
         * FLAG_ACTIVITY_NEW_TASK lets this intent be started from a non-activity context.
         */
        fun createIntent(context: Context, bookId: String?): Intent {
            return Intent(context, DispatchActivity::class.java)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(bookIdKey, bookId)
        }

        /**
         * Unlike createIntent, this sets no task flags; the "isGroup" extra is not read anywhere
         * in this class.
         */
        fun createGroupIntent(context: Context, bookId: String?, isGroup: Boolean): Intent {
            return Intent(context, DispatchActivity::class.java)
                .putExtra(bookIdKey, bookId)
                .putExtra("isGroup", isGroup)
        }
    }

    override val viewModelClass = DispatchViewModel::class.java

    override val layoutId = R.layout.dispatch_act

}
