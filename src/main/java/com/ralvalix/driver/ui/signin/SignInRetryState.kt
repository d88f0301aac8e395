package com.ralvalix.driver.ui.signin

import android.content.Context
import android.content.SharedPreferences

/*
 * The sign-in screen's stored retry state (last retry time, last timestamp, last request code,
 * pending code), kept in the "signin_state" preferences. SignInActivity resets it when it opens.
 */

private const val PREFS = "signin_state"
private const val LAST_RETRY_TIME = "lastRetryTime"
private const val LAST_TIMESTAMP = "lastTimestamp"
private const val LAST_REQUEST_CODE = "lastRequestCode"
private const val PENDING_CODE = "pendingCode"

private fun Context.signInState(): SharedPreferences = getSharedPreferences(PREFS, Context.MODE_PRIVATE)

fun Context.setLastRetryTime(time: Long) = signInState().edit().putLong(LAST_RETRY_TIME, time).apply()

fun Context.getLastRetryTime(): Long = signInState().getLong(LAST_RETRY_TIME, 0L)

fun Context.setLastTimestamp(timestamp: Long) = signInState().edit().putLong(LAST_TIMESTAMP, timestamp).apply()

fun Context.getLastTimestamp(): Long = signInState().getLong(LAST_TIMESTAMP, 0L)

fun Context.setLastRequestCode(code: Int) = signInState().edit().putInt(LAST_REQUEST_CODE, code).apply()

fun Context.getLastRequestCode(): Int = signInState().getInt(LAST_REQUEST_CODE, -1)

fun Context.setPendingCode(code: Int) = signInState().edit().putInt(PENDING_CODE, code).apply()

fun Context.getPendingCode(): Int = signInState().getInt(PENDING_CODE, -1)
