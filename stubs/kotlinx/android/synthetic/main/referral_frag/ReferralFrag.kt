// Stand-in for the Kotlin Android Extensions synthetics of layout referral_frag (the compiler plugin no
// longer exists), used by ReferralFragment: each property finds its view by id in the fragment's view
// (requireView()) on every read, and throws if it is not there. res/layout/referral_frag.xml declares the
// ids.
package kotlinx.android.synthetic.main.referral_frag

import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import global.taas.wez.driver.R

val Fragment.tvDescription: TextView
    get() = ViewCompat.requireViewById<TextView>(requireView(), R.id.tvDescription)
val Fragment.imvQRCode: ImageView
    get() = ViewCompat.requireViewById<ImageView>(requireView(), R.id.imvQRCode)
val Fragment.edtReferralCode: EditText
    get() = ViewCompat.requireViewById<EditText>(requireView(), R.id.edtReferralCode)
val Fragment.tvWarning: TextView
    get() = ViewCompat.requireViewById<TextView>(requireView(), R.id.tvWarning)
val Fragment.tvEdit: TextView
    get() = ViewCompat.requireViewById<TextView>(requireView(), R.id.tvEdit)
val Fragment.tvCancel: TextView
    get() = ViewCompat.requireViewById<TextView>(requireView(), R.id.tvCancel)
val Fragment.tvSave: TextView
    get() = ViewCompat.requireViewById<TextView>(requireView(), R.id.tvSave)
val Fragment.tvCopy: TextView
    get() = ViewCompat.requireViewById<TextView>(requireView(), R.id.tvCopy)
val Fragment.tvShare: TextView
    get() = ViewCompat.requireViewById<TextView>(requireView(), R.id.tvShare)
val Fragment.tvExport: TextView
    get() = ViewCompat.requireViewById<TextView>(requireView(), R.id.tvExport)
