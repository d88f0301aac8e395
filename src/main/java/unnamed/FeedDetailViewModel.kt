package unnamed

import android.app.Activity
import android.content.Intent
import javax.inject.Inject

/** One event or its leaderboard: who the driver is, where the pages are, and sharing their links. */
class FeedDetailViewModel @Inject constructor() : BaseViewModel() {

    /** A driver is signed in while the store keeps one. */
    fun isLoggedIn(): Boolean = repository.getDriverInfo() != null

    fun getUserId(): String? = repository.getOptions()["userId"]

    fun getRootServer(): String = rootServer(repository)

    fun getReferralCode(): String = repository.getName() ?: ""

    fun share(shareModel: ShareModel, activity: Activity) {
        shareLink(shareModel.url, shareModel.eventId, shareModel.type ?: "event", activity)
    }

    /** Asks the server for the short link of [url] and offers it to the apps that share text. */
    fun shareLink(url: String?, eventId: String?, type: String = "event", activity: Activity) {
        if (url.isNullOrEmpty()) return
        val body = HashMap<String, Any>()
        body["link"] = url
        body["eventId"] = eventId ?: ""
        body["type"] = type
        launchRequest(viewModelScope, { repository.getShortLinkShare(body) }, {
            val text = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, it.shortLink ?: url)
            activity.startActivity(Intent.createChooser(text, null))
        }, onError = { handleError(it) })
    }
}
