package com.ralvalix.driver.data.source

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import dagger.Subcomponent
import dagger.android.AndroidInjector
import javax.inject.Inject
import unnamed.AppInjector
import unnamed.BookNotifier
import unnamed.BookingFare
import unnamed.CreditWalletEvent
import unnamed.IntercityTrip
import unnamed.Notification2
import unnamed.WalletResponse

/**
 * The push receiver (Firebase messaging): each push's data holds the fields of what it tells, and
 * goes to the notifier by them: a scheduled trip ("tripId" and the trip's other fields, cancelled
 * by its status, with the "message" to show), a credit wallet change ("walletType" credit, with its
 * "message"), another wallet's balance ("walletType", "currencyISO", "amount") and an inbox message
 * (its "_id", "title", "content", "campaignId", ..., with the inbox's "unread" count and an "image").
 */
class NotificationService : FirebaseMessagingService() {

    @Inject
    lateinit var notification: BookNotifier

    override fun onCreate() {
        super.onCreate()
        AppInjector.inject(this)
    }

    override fun onMessageReceived(message: RemoteMessage) {
        val data = message.data
        val gson = Gson()
        val fields = gson.toJsonTree(data)
        when {
            data["tripId"] != null -> gson.fromJson(fields, IntercityTrip::class.java).let {
                notification.notifyScheduledTrip(data["message"] ?: "", it, true, it.status == IntercityTrip.Status.CANCELED.code)
            }
            data["walletType"] == BookingFare.CREDIT ->
                notification.notifyCreditWallet(CreditWalletEvent(message.messageId), data["message"] ?: "")
            data["walletType"] != null -> notification.notifyWalletBalance(this, gson.fromJson(fields, WalletResponse::class.java))
            data["_id"] != null -> notification.notifyNotificationDetail(gson.fromJson(fields, Notification2::class.java),
                data["title"] ?: "", data["unread"]?.toIntOrNull() ?: 0, data["image"])
        }
    }
}

@Subcomponent
interface NotificationServiceSubcomponent : AndroidInjector<NotificationService> {
    @Subcomponent.Factory
    interface Factory : AndroidInjector.Factory<NotificationService>
}
