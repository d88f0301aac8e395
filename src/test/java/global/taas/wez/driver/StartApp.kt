package global.taas.wez.driver

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.io.File
import java.io.FileOutputStream
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import standin.server.StandInServer

/**
 * The start command (see README): runs the app under Robolectric the way a phone would. It starts the
 * stand-in server, points the remote config at it, launches the activity named by -Dstart.activity
 * (the launcher by default) with the extras of -Dstart.extras (k=v,k=v), follows the screens that it
 * starts, lets the main looper and the background work settle, then prints the visible texts of the
 * screen on top and saves its screenshot as target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        val server = StandInServer.start()
        server.addFleet("demo", "Demo Fleet")
        server.addDriver("demo", "driver", "secret")
        server.addInboxMessage("driver", "Welcome", "Welcome to the fleet", null)
        server.addEvent("Ride 50 trips", "Finish 50 trips this week for a bonus")
        server.addEmergencyContact("Bea Smith", "US", "2025550111", "+12025550111")
        server.addDocument("driver", "Driving licence", "expired")
        System.setProperty("remoteConfig.host", server.httpUrl())
        println("stand-in server: ${server.httpUrl()} (fleet demo, driver driver/secret)")
        try {
            val app = RuntimeEnvironment.getApplication()
            // The driver allows the location that the launcher asks for.
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
            val name = System.getProperty("start.activity", "com.ralvalix.driver.ui.launcher.LauncherActivity")!!
            var intent = Intent(Intent.ACTION_MAIN).setClassName(app, name)
            if (name.endsWith("LauncherActivity")) intent.addCategory(Intent.CATEGORY_LAUNCHER)
            System.getProperty("start.extras")?.split(',')?.filter { '=' in it }?.forEach {
                intent.putExtra(it.substringBefore('='), it.substringAfter('='))
            }
            var top = launch(intent)
            for (step in 0 until 10) {
                val next = shadowOf(app).nextStartedActivity ?: shadowOf(top).nextStartedActivity ?: break
                val started = next.component?.className
                if (runCatching { Class.forName(started) }.isFailure) {
                    println("started: $started (not in the build yet)")
                    break
                }
                println("started: $started")
                top = launch(next)
            }
            println("screen on top: ${top.javaClass.name}")
            texts(top.window.decorView).forEach { println("  text: $it") }
            shot(top)
        } finally {
            server.stop()
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun launch(intent: Intent): Activity {
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        settle()
        return activity
    }

    /** Runs the main looper until the app's background requests have answered and nothing is left. */
    private fun settle() {
        repeat(60) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(100)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun shot(activity: Activity) {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target").mkdirs()
        FileOutputStream("target/screen.png").use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: target/screen.png (${view.width}x${view.height})")
    }
}
