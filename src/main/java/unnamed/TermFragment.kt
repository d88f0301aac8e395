package unnamed

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.ralvalix.driver.ui.term.TermActivity
import javax.inject.Inject
import global.taas.wez.driver.R

/**
 * The terms and conditions screen: shows the stored terms; the driver accepts them to go on, which
 * finishes the screen with RESULT_OK.
 */
class TermFragment @Inject constructor() : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.term_frag, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val terms = (requireActivity() as TermActivity).createViewModel().getTerms()
        view.findViewById<TextView>(R.id.tvTerms)!!.text = terms ?: ""
        view.findViewById<Button>(R.id.btnAcceptTerms)!!.setOnClickListener {
            requireActivity().setResult(Activity.RESULT_OK)
            requireActivity().finish()
        }
    }
}
