package com.ralvalix.driver.data.source

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat
import dagger.android.AndroidInjection
import javax.inject.Inject
import unnamed.AppLogger
import unnamed.BookingApi

/**
 * Woken by an alarm: starts the location service again while a driver is signed in, so that
 * the driver's location keeps reaching the server after the system stopped the service.
 */
class AlarmReceiver : BroadcastReceiver() {

    @Inject
    lateinit var repository: BookingApi

    override fun onReceive(context: Context, intent: Intent?) {
        AndroidInjection.inject(this, context)
        if (repository.getDriverInfo() == null) return
        try {
            ContextCompat.startForegroundService(context, Intent(context, QUpService::class.java))
        } catch (e: RuntimeException) {
            // Starting may be refused from the background; the next screen starts it.
            AppLogger.log("AlarmReceiver", "startService: $e")
        }
    }
}
