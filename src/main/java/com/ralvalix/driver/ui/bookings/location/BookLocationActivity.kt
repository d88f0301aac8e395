/*
 * Shows a booking's stops on a map. newIntent packs the booking into the intent, and onCreate puts
 * a BookLocationFragment into the content frame. The screen uses the same BooksViewModel type as
 * the in-trip screen and shows an up arrow.
 */
package com.ralvalix.driver.ui.bookings.location

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ralvalix.driver.AppActivity2
import global.taas.wez.driver.R
import unnamed.BookLocationFragment
import unnamed.Booking
import unnamed.BooksViewModel
import unnamed.FragmentHelper

/** A booking's stops on the map (its fragment reads the booking from the "book" extra). */
class BookLocationActivity : AppActivity2<BooksViewModel>() {

    override val viewModelClass: Class<BooksViewModel>
        get() = BooksViewModel::class.java

    override val layoutId: Int
        get() = R.layout.location_act

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHomeAsUpEnabled(true)
        // The fragment manager restores the earlier fragment after a configuration change, so a
        // second one is added only when the frame is empty.
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            FragmentHelper.addFragment(this, BookLocationFragment(), R.id.contentFrame)
        }
    }

    companion object {
        /**
         * This lets Java callers skip Companion; a null book is stored as a null extra.
         */
        @JvmStatic
        fun newIntent(context: Context, book: Booking?): Intent =
            Intent(context, BookLocationActivity::class.java).putExtra("book", book)
    }
}
