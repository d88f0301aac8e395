/*
 * Hosts the package-details screen. It reuses the delivery layout and adds a directly constructed
 * PackageInfoFragment when the content frame is empty. createIntent packs the booking, a stop
 * index and a food flag into the intent, and the companion getters unpack them by the same keys.
 * Each getter handles a missing value in its own way: getBook throws, getIndex yields null and
 * isFood yields false.
 */
package com.ralvalix.driver.ui.deliverypackageinfo

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ralvalix.driver.AppActivity2
import global.taas.wez.driver.R
import unnamed.Booking
import unnamed.FragmentHelper
import unnamed.PackageInfoFragment
import unnamed.PackageInfoViewModel

class PackageInfoActivity : AppActivity2<PackageInfoViewModel>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.package_details)
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            FragmentHelper.addFragment(this, PackageInfoFragment(), R.id.contentFrame)
        }
    }

    override val viewModelClass: Class<PackageInfoViewModel>
        get() = PackageInfoViewModel::class.java

    override val layoutId: Int = R.layout.delivery_act

    companion object {
        private val BOOK = "book"
        private const val IS_FOOD = "isFood"
        private const val INDEX = "index"

        fun getBook(intent: Intent): Booking {
            return intent.getSerializableExtra(BOOK) as Booking
        }

        /**
         * The nullable index goes in through the Serializable overload of putExtra, which is why
         * getIndex reads it with getSerializableExtra, and a null index stores a null extra.
         */
        fun createIntent(
            context: Context,
            book: Booking,
            index: Int?,
            isFood: Boolean = false
        ): Intent =
            Intent(context, PackageInfoActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra(BOOK, book)
                .putExtra(IS_FOOD, isFood)
                .putExtra(INDEX,index)

        /** The stop whose package is shown: a recipient's position, null for the first. */
        fun getIndex(intent: Intent): Int? = intent.getSerializableExtra(INDEX) as? Int

        fun isFood(intent: Intent): Boolean {
            return intent.getBooleanExtra(IS_FOOD, false)
        }
    }
}
