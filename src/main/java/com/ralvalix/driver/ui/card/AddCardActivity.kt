/*
 * Hosts the add-card screen. onCreate and onNewIntent both make sure the content frame holds the
 * injected fragment, adding one only when the frame is empty, and both set the capitalized title.
 * createIntent builds the launch intent with the card info, a fromResult flag and CLEAR_TOP. When
 * such an intent reaches an existing instance with fromResult true, onNewIntent returns without
 * touching the fragment or the title.
 */
package com.ralvalix.driver.ui.card

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import dagger.Lazy
import global.taas.wez.driver.R
import javax.inject.Inject
import unnamed.AddCardFragment
import unnamed.AddCardViewModel
import unnamed.CardInfo
import unnamed.FragmentHelper
import unnamed.TextCapitalizer
import android.os.Bundle

class AddCardActivity : AppActivity2<AddCardViewModel>() {
    @JvmField
    @Inject
    var fragmentProvider: Lazy<AddCardFragment>? = null

    override val layoutId: Int = R.layout.add_card_act

    override val viewModelClass: Class<AddCardViewModel>
        get() = AddCardViewModel::class.java


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        var fragment = supportFragmentManager.findFragmentById(R.id.contentFrame)
        if (fragment == null) {
            fragment = fragmentProvider?.get() as Fragment

            FragmentHelper.addFragment(this, fragment, R.id.contentFrame)
        }
        title = TextCapitalizer.capitalize(getString(R.string.add_new_card))
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A null intent or a missing fromResult extra counts as false, so the setup below runs.
        if (intent != null && intent.getBooleanExtra("fromResult", false)) return

        var fragment = supportFragmentManager.findFragmentById(R.id.contentFrame)
        if (fragment == null) {
            fragment = fragmentProvider?.get() as Fragment
            FragmentHelper.addFragment(this, fragment, R.id.contentFrame)
        }
        title = TextCapitalizer.capitalize(getString(R.string.add_new_card))
    }

    companion object {
        fun createIntent(
            context: Context,
            cardInfo: CardInfo?,
            fromResult: Boolean = false
        ): Intent {
          // cardInfo may be null, and fromResult defaults to false, so callers that omit it get
          // the full setup in onNewIntent.
          return  Intent(context, AddCardActivity::class.java)
              .putExtra("AddCardIntent",cardInfo)
              .putExtra("fromResult",fromResult)
              .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        }
    }
}
