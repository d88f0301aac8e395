// Stand-in for the Kotlin Android Extensions synthetics of layout main_act (the compiler plugin no longer
// exists), used by MainActivity: each property finds its view by id in the activity's content view on every
// read, and throws if it is not there. res/layout/main_act.xml declares the ids.
package kotlinx.android.synthetic.main.main_act

import android.app.Activity
import android.webkit.WebView
import android.widget.RadioButton
import android.widget.TextView
import androidx.core.app.ActivityCompat
import com.qupworld.lib.ui.ViewPager
import global.taas.wez.driver.R
import unnamed.SpaceNavigationView

val Activity.viewPager: ViewPager
    get() = ActivityCompat.requireViewById<ViewPager>(this, R.id.viewPager)
val Activity.drb1: RadioButton
    get() = ActivityCompat.requireViewById<RadioButton>(this, R.id.drb1)
val Activity.drb2: RadioButton
    get() = ActivityCompat.requireViewById<RadioButton>(this, R.id.drb2)
val Activity.drb3: RadioButton
    get() = ActivityCompat.requireViewById<RadioButton>(this, R.id.drb3)
val Activity.drb4: RadioButton
    get() = ActivityCompat.requireViewById<RadioButton>(this, R.id.drb4)
val Activity.customBottomBar: SpaceNavigationView
    get() = ActivityCompat.requireViewById<SpaceNavigationView>(this, R.id.customBottomBar)
val Activity.tv_status: TextView
    get() = ActivityCompat.requireViewById<TextView>(this, R.id.tv_status)
val Activity.mWebView: WebView
    get() = ActivityCompat.requireViewById<WebView>(this, R.id.mWebView)
