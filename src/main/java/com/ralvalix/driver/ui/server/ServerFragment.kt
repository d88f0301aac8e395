/*
 * Gets its view model from the hosting ServerActivity and rebuilds the radio group from each
 * servers emission, tagging every button with its URL. Loading starts only when no list has been
 * published yet, so a recreated view reuses the list the view model already holds. Done passes the
 * checked button's position and URL to setServer.
 */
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
 * The server choice: one radio button per server the app knows (the stored one under its name),
 * the stored one checked; Done stores the chosen server and its index and finishes with RESULT_OK.
 */
class ServerFragment @Inject constructor() : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.server_frag, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The cast requires this fragment to be hosted by ServerActivity.
        val viewModel = (requireActivity() as ServerActivity).createViewModel()
        val group = view.findViewById<RadioGroup>(R.id.rgServers)!!
        viewModel.servers.observe(viewLifecycleOwner) { servers ->
            group.removeAllViews()
            val stored = viewModel.getServerUrl()
            servers.forEachIndexed { index, url ->
                val button = RadioButton(requireContext())
                // Generated ids are needed because RadioGroup.check and checkedRadioButtonId work
                // by view id.
                button.id = View.generateViewId()
                button.tag = url
                // Only the stored server shows its saved name, when it has one; every other server
                // shows its URL.
                button.text = if (url == stored) viewModel.getServerName() ?: url else url
                group.addView(button)
                if (url == stored) group.check(button.id)
            }
        }
        // The observer is registered first, so a list published by this load reaches it.
        if (viewModel.servers.value == null) viewModel.loadServers()
        view.findViewById<Button>(R.id.btnServerDone)!!.setOnClickListener {
            // With nothing checked, Done does nothing and the screen stays open.
            val checked = group.findViewById<RadioButton>(group.checkedRadioButtonId) ?: return@setOnClickListener
            // The group is emptied before each rebuild and buttons are added in list order, so the
            // child index equals the server's position in the list.
            viewModel.setServer(group.indexOfChild(checked), checked.tag as String)
            requireActivity().setResult(Activity.RESULT_OK)
            requireActivity().finish()
        }
    }
}
