/*
 * Hosts the delivery screen for one booking. createIntent stores the Booking under the "book" key
 * and getBook reads it back from an intent, while onCreate only makes sure the content frame holds
 * the injected fragment.
 */
package com.ralvalix.driver.ui.delivery

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import dagger.Lazy
import global.taas.wez.driver.R
import javax.inject.Inject
import unnamed.Booking
import unnamed.DeliveryFragment
import unnamed.DeliveryViewModel
import unnamed.FragmentHelper

class DeliveryActivity : AppActivity2<DeliveryViewModel>() {
    @JvmField
    @Inject
    var fragmentProvider: Lazy<DeliveryFragment>? = null

    override val layoutId: Int = R.layout.delivery_act

    override val viewModelClass: Class<DeliveryViewModel>
        get() = DeliveryViewModel::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        var fragment = supportFragmentManager.findFragmentById(R.id.contentFrame)
        if (fragment == null) {
            fragment = fragmentProvider?.get() as Fragment
            FragmentHelper.addFragment(this, fragment, R.id.contentFrame)
        }
    }

    companion object {
        private val BOOK = "book"

        fun getBook(intent: Intent): Booking {
            // The non-null cast throws when the extra is missing or is not a Booking, so callers
            // should pass intents built by createIntent.
            return intent.getSerializableExtra(BOOK) as Booking
        }

        fun createIntent(context: Context, book: Booking): Intent {
            // NEW_TASK lets this intent start from a non-activity context, and CLEAR_TOP removes
            // the activities above an existing instance in the task.
            return Intent(context, DeliveryActivity::class.java)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra(BOOK, book)
        }
    }
}
