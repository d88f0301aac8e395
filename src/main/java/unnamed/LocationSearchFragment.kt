/*
 * Lets the user type a destination, searches places once typing pauses for one second, lists the
 * suggestions and returns the chosen place to the hosting activity. Text changes go through
 * onTextChanged to onQueryChanged, which cancels any pending timer and schedules performSearch.
 * The presenter publishes suggestions, errors and a save result through streams observed in
 * onViewCreated. Tapping a suggestion either asks the presenter for place details or selects the
 * stored address, and a successful save finishes the activity with the selected destination. The
 * searchDisposable field is shared by scheduling, cancelling and onDestroyView.
 */
package unnamed

import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import android.widget.ImageButton
import android.widget.ListView
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.view.isInvisible
import androidx.fragment.app.FragmentActivity
import global.taas.wez.driver.R
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class LocationSearchFragment @Inject constructor() :
    BaseAppFragment<LocationViewModel>(),
    AdapterView.OnItemClickListener {

    /**
     * Created in onViewCreated and refilled by updateSuggestions, so methods that use adapter!!
     * must run after the view is set up.
     */
    var adapter: LocationAdapter? = null
    /**
     * Holds the pending one-second search timer; replaced on each scheduled search and disposed on
     * the next keystroke or when the view is destroyed.
     */
    var searchDisposable: Disposable? = null
    /**
     * True only while restoreDestinationText sets the field text, so onQueryChanged starts no
     * search for that text.
     */
    private var suppressTextWatcher: Boolean = false
    /**
     * Injected starting text; replaced by the "key_de" saved-state string when present and written
     * into the text field by restoreDestinationText.
     */
    @Inject @JvmField var destination = ""

    override val layoutId: Int = R.layout.location_frag

    private fun onStateChanged(state: Any?) {
        // Integers are shown as string resource alerts and strings as place-search error messages;
        // any other value, including null, is ignored.
        if (state is Int) showErrorCode(state) else if (state is String) showErrorMessage(state)
    }

    private fun onSaveResult(activity: FragmentActivity, success: Boolean?) {
        // Only an explicit true finishes; false or null leaves the screen open.
        if (success == true) {
            val result = Intent()
            result.putExtra("key_destination", presenter?.selectedDestination)
            // -1 is Activity.RESULT_OK, so the caller receives "key_destination" as a successful
            // pick.
            activity.setResult(-1, result)
            activity.finish()
        }
    }

    private fun performSearch(query: CharSequence, tick: Long) {
        // Falls back to latitude and longitude 0 when no last location is known, so the search
        // always gets a location.
        val location = LocationHelper.getInstance(requireContext()).lastLocation ?: Location("").apply {
            latitude = 0.0
            longitude = 0.0
        }
        presenter!!.searchPlaces(requireContext(), location, query)
    }

    private fun logError(e: Throwable) {
        e.printStackTrace()
    }

    private fun scheduleSearch(query: CharSequence) {
        if (context != null) {
            // Typing "a" then "b" within a second disposes the "a" timer in onQueryChanged, so
            // only "ab" is searched, one second after the last keystroke.
            searchDisposable = Observable.timer(1000L, TimeUnit.MILLISECONDS)
                .observeOn(AppSchedulers.mainThread())
                .subscribe({ performSearch(query, it) }, ::logError)
        }
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val listView = requireView().findViewById<ListView>(ViewIds.lvLocation)
        // The item is read from the list's current adapter at the clicked position.
        val item = listView.adapter.getItem(position) as PlaceAutocomplete
        // Items with a place id need a detail lookup; items without one use their stored address
        // directly, and items with neither do nothing.
        if (!TextUtils.isEmpty(item.placeId)) {
            presenter!!.getPlaceDetail(requireContext(), item.placeId.toString(), item.fullText.toString())
        }else{
            if(item.address!=null) {
                selectLocation(item.address!!)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        savedInstanceState?.let {
            // Keeps the current destination if a saved state exists without the "key_de" string.
            destination = it.getString("key_de") ?: destination
        }

        val activity = activity ?: return
        adapter = LocationAdapter(activity)
        val listView = requireView().findViewById<ListView>(ViewIds.lvLocation)
        ListScrollHelper(activity, listView)
        listView.adapter = adapter
        listView.setOnItemClickListener(this)

        // Observers are bound to viewLifecycleOwner so they stop when the view is destroyed.
        presenter?.suggestions?.observe(viewLifecycleOwner) {
            onSuggestionsReceived(it)
        }
        presenter?.errors?.observe(viewLifecycleOwner) {
            onStateChanged(it)
        }
        presenter?.saveResult?.observe(viewLifecycleOwner) {
            onSaveResult(activity, it)
        }

        requireView().findViewById<AppCompatEditText>(ViewIds.edtDes).setOnTextChangeListener {
            onTextChanged(it)
        }
        requireView().findViewById<ImageButton>(ViewIds.imgCleanDes).setOnUserClickListener {
            // Clearing the text reaches onQueryChanged with empty text, which hides the clear
            // button and cancels any pending search.
            requireView().findViewById<AppCompatEditText>(ViewIds.edtDes).text!!.clear()
            showKeyboard(requireView().findViewById<View>(ViewIds.edtDes)!!)
        }
        // Runs last so the text field and clear button already have their listeners.
        restoreDestinationText()
    }

    override fun onDestroyView() {
        // Stops a pending timer from calling performSearch after the view is gone.
        searchDisposable?.dispose()
        super.onDestroyView()
    }

    private fun showErrorCode(code: Int) {
        activity?.showAlertRes(code, true)
    }

    private fun showErrorMessage(message: String) {
        // Messages containing "2001" show the no-result string; all others show the generic
        // location error with the message appended in parentheses.
        val alertMessage = if (message.contains("2001")) {
            getString(R.string.error_google_no_result)
        } else {
            "${getString(R.string.error_google_location)}($message)"
        }
        activity?.showAlert(alertMessage, true)
    }

    private fun restoreDestinationText() {
        suppressTextWatcher = true
        requireView().findViewById<AppCompatEditText>(ViewIds.edtDes).setText(destination)
        val btn = requireView().findViewById<ImageButton>(ViewIds.imgCleanDes)
        // Set after setText so this visibility, based on the destination length, is the one that
        // remains rather than any chosen by onQueryChanged while the flag is set.
        btn.isInvisible = destination.length==0
        requireView().findViewById<AppCompatEditText>(ViewIds.edtDes).selectAll()
        suppressTextWatcher = false
    }

    private fun onTextChanged(query: CharSequence) {
        onQueryChanged(query)
    }

    private fun onQueryChanged(query: CharSequence) {
        // Cancels the pending search first, so each keystroke restarts the one-second wait.
        searchDisposable?.let { if (!it.isDisposed) it.dispose() }
        // Empty text, or text being restored, hides the clear button and schedules no search.
        val isHidden = TextUtils.isEmpty(query) || suppressTextWatcher
        requireView().findViewById<ImageButton>(ViewIds.imgCleanDes).isInvisible = isHidden
        if (isHidden) return
        scheduleSearch(query)
    }

    private fun onSuggestionsReceived(suggestions: ArrayList<PlaceAutocomplete>?) {
        updateSuggestions(suggestions)
    }

    private fun selectLocation(address: Address) {
        presenter!!.selectAddress(address)
    }

    private fun updateSuggestions(suggestions: ArrayList<PlaceAutocomplete>?) {
        // A null list is treated as empty: the old suggestions are cleared and nothing is added.
        adapter!!.clear()
        if (suggestions != null) {
            adapter!!.addAll(suggestions)
        }
        requireView().findViewById<ListView>(ViewIds.lvLocation).adapter = adapter
        adapter!!.notifyDataSetChanged()
    }
}
