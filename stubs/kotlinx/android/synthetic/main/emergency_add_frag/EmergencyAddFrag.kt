// Stand-in for the Kotlin Android Extensions synthetics of layout emergency_add_frag (the compiler plugin
// no longer exists), used by EmergencyAddFragment: each property finds its view by id in the fragment's
// view (requireView()) on every read, and throws if it is not there. res/layout/emergency_add_frag.xml
// declares the ids.
package kotlinx.android.synthetic.main.emergency_add_frag

import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import global.taas.wez.driver.R

val Fragment.cslAddContact: View
    get() = ViewCompat.requireViewById<View>(requireView(), R.id.cslAddContact)
val Fragment.edtContactName: EditText
    get() = ViewCompat.requireViewById<EditText>(requireView(), R.id.edtContactName)
val Fragment.imvFlag: ImageView
    get() = ViewCompat.requireViewById<ImageView>(requireView(), R.id.imvFlag)
val Fragment.tvCountryCode: TextView
    get() = ViewCompat.requireViewById<TextView>(requireView(), R.id.tvCountryCode)
val Fragment.edtPhoneNumber: EditText
    get() = ViewCompat.requireViewById<EditText>(requireView(), R.id.edtPhoneNumber)
val Fragment.tvAddFromContact: TextView
    get() = ViewCompat.requireViewById<TextView>(requireView(), R.id.tvAddFromContact)
val Fragment.swAlert: CompoundButton
    get() = ViewCompat.requireViewById<CompoundButton>(requireView(), R.id.swAlert)
val Fragment.line: View
    get() = ViewCompat.requireViewById<View>(requireView(), R.id.line)
val Fragment.tvDeleteContact: TextView
    get() = ViewCompat.requireViewById<TextView>(requireView(), R.id.tvDeleteContact)
val Fragment.countryView: View
    get() = ViewCompat.requireViewById<View>(requireView(), R.id.countryView)
val Fragment.search_src_text: EditText
    get() = ViewCompat.requireViewById<EditText>(requireView(), R.id.search_src_text)
val Fragment.search_close_btn: ImageView
    get() = ViewCompat.requireViewById<ImageView>(requireView(), R.id.search_close_btn)
val Fragment.lvCountry: ListView
    get() = ViewCompat.requireViewById<ListView>(requireView(), R.id.lvCountry)
