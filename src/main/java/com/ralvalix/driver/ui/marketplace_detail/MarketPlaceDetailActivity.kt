/*
 * Shows the detail of one Booking through a fragment placed in flContainer. createIntent stores
 * the booking as a serializable extra under "book", and getBook reads it back with the same key,
 * so the two must stay in step. onCreate adds the injected fragment only when the container is
 * still empty.
 */
package com.ralvalix.driver.ui.marketplace_detail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import dagger.Lazy
import global.taas.wez.driver.R
import javax.inject.Inject
import unnamed.Booking
import unnamed.FragmentHelper
import unnamed.MarketPlaceDetailFragment
import unnamed.MarketPlaceDetailViewModel

class MarketPlaceDetailActivity : AppActivity2<MarketPlaceDetailViewModel>()
{
    override val layoutId: Int = R.layout.market_place_detail_act

    override val viewModelClass: Class<MarketPlaceDetailViewModel> = MarketPlaceDetailViewModel::class.java


    @JvmField
    @Inject
    var marketPlaceDetailFragment: Lazy<MarketPlaceDetailFragment>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (supportFragmentManager.findFragmentById(R.id.flContainer) == null) {
            FragmentHelper.addFragment(this,marketPlaceDetailFragment?.get() as Fragment,R.id.flContainer)
        }
    }

    companion object {
        /**
         * An intent without this extra, or holding another type under it, makes the cast throw, so
         * pass only intents built by createIntent.
         */
        fun getBook(intent: Intent): Booking = intent.getSerializableExtra("book") as Booking

        fun createIntent(context: Context, book: Booking): Intent = Intent(context, MarketPlaceDetailActivity::class.java)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra("book", book)
    }
}
