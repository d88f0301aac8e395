/*
 * Serializable record of one transaction: reason, time, booking, channel log, masked card, type
 * code, amount, currency and wallet name.
 */
package unnamed

import java.io.Serializable

data class TransactionHistory(val reason: String?,
                              val dateAndTime: String?,
                              val bookingId: String?,
                              val channelLog: String?,
                              val cardMasked: String?,
                              val type: Int,
                              val amount: Double,
                              val currency: String?,
                              val walletName: String?): Serializable
