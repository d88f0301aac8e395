/*
 * Builds the profile screen's state by reading the repository on every property access, without
 * caching. The logout and updateAvatar actions both raise the loading state, then hand a fetch and
 * three callbacks (load, success, errorAction) to networkBoundResource2 on viewModelScope. Their
 * results reach observers only through the live data fields and the injected bus. onAttach clears
 * a loading state left over from an earlier attach.
 */
package unnamed

import android.content.Context
import com.google.firebase.messaging.FirebaseMessaging
import javax.inject.Inject
import org.json.JSONObject

/**
 * Exposes profile fields read straight from repository on each access, plus logout and avatar upload
 * calls that report back through the three live data fields.
 */
class ProfileViewModel @Inject constructor() : BaseViewModel() {

    val logoutResult = BookingLiveData<Any>()
    val avatarStatus = BookingLiveData<Int>()
    val badgeCount = BookingLiveData<Int>()

    @Inject
    lateinit var bus: EventBus

    val userName: String
        get() = repository.notes

    val ratingText: String
        get() {
            // Returns an empty string when there is no profile or no rating, and "5.0" when stars
            // or times is zero; otherwise it returns the mean, e.g. 47 stars over 10 times gives
            // 4.7.
            val profile = repository.paymentMethod
            profile ?: return ""
            val rating = profile.rating ?: return ""
            return if (rating.stars > 0 && rating.times > 0)
                CurrencyFormatter.round(rating.stars.toDouble() / rating.times, 1).toString()
            else "5.0"
        }

    val driverInfo: ContactInfo?
        get() = repository.getDriverInfo()

    /**
     * The load callback clears loading and publishes the response; success drops the push topic
     * built from displayName and reinitialises the repository with the given context.
     */
    fun logout(context: Context) {
        showLoading()
        val queries = JSONObject()
        networkBoundResource2<Any>(
            viewModelScope,
            fetch = { repository.remoteLoadObj(queries) },
            load = { response ->
                hideLoading()
                repository.syncRemote()
                logoutResult.value = response
            },
            success = {
                val s = repository.displayName
                FirebaseMessaging.getInstance().unsubscribeFromTopic("${s}_inbox_d")
                    .addOnCompleteListener { }
                    .addOnFailureListener { }
                repository.initWithContext(context)
            },
            errorAction = {
                showError()
            })
    }

    /**
     * Only returnCode 200 counts as success; the avatar posted on the bus is read from queries,
     * which must hold an "avatar" key, while the stored one comes from the response, which must
     * have a non-null avatar.
     */
    fun updateAvatar(queries: JSONObject) {
        showLoading()
        networkBoundResource2<EditProfileResponse>(
            viewModelScope,
            fetch = { repository.remoteSource.editProfile(queries) },
            load = {
                hideLoading()
                if (it.returnCode == 200) avatarStatus.value = 1
                // the More page shows the image sent (AccountFragment.onAvatarUpdated)
                if (it.returnCode == 200) bus.post(AvatarEvent.Response(queries.getString("avatar")))
            },
            success = {
                if (it.returnCode == 200)
                    repository.setAvatar(it.response!!.avatar!!)
            },
            errorAction = {
                hideLoading()
                avatarStatus.d()
            })
    }

    /**
     * A loading flag that is still set when the screen attaches is cleared here before badgeCount
     * is notified.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (isLoading()) {
            setLoading(false)
            badgeCount.d()
        }
    }
}
