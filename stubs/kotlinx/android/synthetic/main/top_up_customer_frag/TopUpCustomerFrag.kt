// Stand-in for the Kotlin Android Extensions synthetics of layout top_up_customer_frag (the compiler plugin
// no longer exists), used by TopUpCustomerFragment: each property finds its view by id in the fragment's
// view (requireView()) on every read, and throws if it is not there. res/layout/top_up_customer_frag.xml
// declares the ids.
package kotlinx.android.synthetic.main.top_up_customer_frag

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import global.taas.wez.driver.R

val Fragment.viewMain: View
    get() = ViewCompat.requireViewById<View>(requireView(), R.id.viewMain)
val Fragment.imvFlag: ImageView
    get() = ViewCompat.requireViewById<ImageView>(requireView(), R.id.imvFlag)
val Fragment.tvCountryCode: TextView
    get() = ViewCompat.requireViewById<TextView>(requireView(), R.id.tvCountryCode)
val Fragment.edtPhoneNumber: EditText
    get() = ViewCompat.requireViewById<EditText>(requireView(), R.id.edtPhoneNumber)
val Fragment.edtAmount: EditText
    get() = ViewCompat.requireViewById<EditText>(requireView(), R.id.edtAmount)
val Fragment.edtNote: EditText
    get() = ViewCompat.requireViewById<EditText>(requireView(), R.id.edtNote)
val Fragment.btnConfirm: Button
    get() = ViewCompat.requireViewById<Button>(requireView(), R.id.btnConfirm)
val Fragment.countryView: View
    get() = ViewCompat.requireViewById<View>(requireView(), R.id.countryView)
val Fragment.search_src_text: EditText
    get() = ViewCompat.requireViewById<EditText>(requireView(), R.id.search_src_text)
val Fragment.search_close_btn: ImageView
    get() = ViewCompat.requireViewById<ImageView>(requireView(), R.id.search_close_btn)
val Fragment.lvCountry: ListView
    get() = ViewCompat.requireViewById<ListView>(requireView(), R.id.lvCountry)
