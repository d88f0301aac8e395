package com.ralvalix.driver.ui.server

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
import global.taas.wez.driver.R
import javax.inject.Inject
import unnamed.BaseFragment

/**
 * The server choice: one radio button per server the app knows (only the stored one: its name,
 * tagged with its index); Done stores the chosen index and finishes with RESULT_OK.
 */
class ServerFragment @Inject constructor() : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.server_frag, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val viewModel = (requireActivity() as ServerActivity).createViewModel()
        val group = view.findViewById<RadioGroup>(R.id.rgServers)!!
        val index = viewModel.getServerIndex()
        val button = RadioButton(requireContext())
        button.id = View.generateViewId()
        button.tag = index
        button.text = viewModel.getServerName() ?: getString(R.string.server_unnamed, index)
        group.addView(button)
        group.check(button.id)
        view.findViewById<Button>(R.id.btnServerDone)!!.setOnClickListener {
            val checked = group.findViewById<RadioButton>(group.checkedRadioButtonId) ?: return@setOnClickListener
            viewModel.setServerIndex(checked.tag as Int)
            requireActivity().setResult(Activity.RESULT_OK)
            requireActivity().finish()
        }
    }
}
