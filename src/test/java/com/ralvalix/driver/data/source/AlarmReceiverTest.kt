package com.ralvalix.driver.data.source

import android.content.Context
import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.ContactInfo
import unnamed.DriverProfile
import unnamed.PhoneFormat
import unnamed.SqlPersistentStore

@RunWith(RobolectricTestRunner::class)
class AlarmReceiverTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    private fun startedService(): Intent? {
        AlarmReceiver().onReceive(context, Intent())
        return shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
    }

    @Test
    fun alarmStartsTheLocationServiceOnlyForASignedInDriver() {
        assertNull(startedService())
        SqlPersistentStore(context).saveDriverInfo(ContactInfo().apply {
            userId = "u1"; userName = "driver"; phoneFormat = PhoneFormat("US", "2025550100", "+12025550100", "+1"); driverInfo = DriverProfile()
        })
        assertEquals("com.ralvalix.driver.data.source.QUpService", startedService()!!.component!!.className)
    }
}
