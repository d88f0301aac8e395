/*
 * Runs RemoteDataSource against a local StandInServer with a real SqlPersistentStore. It checks
 * the device-token grant and a socket login queued before the socket connects. setUp starts the
 * server with fleet demo and driver anna, then builds Retrofit on the server URL. Each test first
 * calls storeDriver, with the login type as the case it varies: 0 with an empty password for the
 * device grant, and 1 with the password for the socket login.
 */
package unnamed

import android.content.ContentValues
import android.content.Context
import com.google.gson.Gson
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import standin.server.StandInServer

@RunWith(RobolectricTestRunner::class)
class RemoteDataSourceTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private lateinit var server: StandInServer
    private lateinit var store: SqlPersistentStore
    private lateinit var remote: RemoteDataSource

    @Before
    fun setUp() {
        server = StandInServer.start()
        server.addFleet("demo", "Demo Fleet")
        server.addDriver("demo", "anna", "s3cret").apply { deviceToken = "imei-1"; phoneNumber = "901234567" }
        store = SqlPersistentStore(context)
        val gson = Gson()
        // The appended slash keeps the base URL ending in /, which Retrofit requires of a base
        // URL.
        val retrofit = Retrofit.Builder().baseUrl(server.httpUrl() + "/")
            .addConverterFactory(GsonConverterFactory.create(gson)).build()
        remote = RemoteDataSource(retrofit.create(MenuApi::class.java), retrofit.create(AppApi::class.java), gson,
            SocketClient(), store, context)
    }

    @After
    fun tearDown() {
        // Closed before the server stops, so no socket outlives the server between tests.
        remote.disconnectSocket()
        server.stop()
    }

    private fun storeDriver(password: String, loginType: Int) {
        store.saveDriverInfo(ContactInfo().apply {
            userId = "u1"; userName = "anna"; this.password = password; fleetId = "demo"; imei = "imei-1"
            phoneFormat = PhoneFormat("VN", "901234567", "+84901234567", "+84")
            driverInfo = DriverProfile()
        })
        // the fleet stored as the fleet check stores it
        runBlocking { remote.checkFleetCode(server.httpUrl(), "demo", null, null, null) }
        // The update has no where clause, so every row of the device table gets the login type.
        EncryptedDbHelper(context).openDatabase()
            .update("device", ContentValues().apply { put("p_reg_by", loginType) }, null, null)
    }

    @Test
    fun deviceGrantSendsThePhoneAndDeviceToken() = runBlocking {
        storeDriver("", 0)
        val sent = HashMap<String, Any>()
        // requestAccessToken fills sent with the fields it sends, so the map can be checked after
        // the call.
        val token = remote.requestAccessToken(sent)
        assertEquals("device_token", sent["grant_type"])
        assertEquals("imei-1", sent["device_token"])
        // The phone goes as a nested map whose number is the national part 901234567, not
        // +84901234567.
        assertEquals("901234567", (sent["phone"] as Map<*, *>)["number"])
        assertNotNull(token.accessToken)
    }

    @Test
    fun socketLoginSentBeforeTheSocketConnectsIsAnswered() {
        storeDriver("s3cret", 1)
        val token = runBlocking { remote.requestAccessToken(HashMap()) }.accessToken
        val answered = CountDownLatch(1)
        var reply: Any? = null
        remote.login(JSONObject().put("token", token)) { reply = it; answered.countDown() }
        // The pause leaves the login queued while no socket is open, which is the case under test.
        Thread.sleep(300)
        remote.connectSocket(server.httpUrl())
        // The latch opens once the callback runs; the 20 seconds bound the wait if it never does.
        assertTrue(answered.await(20, TimeUnit.SECONDS))
        // The reply goes through Gson to JSON, so its fields can be read whatever type it arrives
        // as.
        val answer = JSONObject(Gson().toJson(reply))
        assertEquals(200, answer.getInt("returnCode"))
        assertEquals("anna", answer.getJSONObject("response").getString("userName"))
    }
}
