/*
 * Shows the driver's profile from the view model and lets the driver change the avatar or log out.
 * onViewCreated sets up the header, fills the fields through showProfile, and then wires the
 * controls. A tap on the avatar opens the system image picker under REQUEST_AVATAR.
 * onActivityResult reads the chosen file and sends it to updateAvatar as Base64 under the key
 * "avatar". An avatarStatus of 1 redraws the profile, and any logoutResult value restarts the app
 * at the launcher.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Base64
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.ralvalix.driver.ui.launcher.LauncherActivity
import com.ralvalix.driver.Header
import global.taas.wez.driver.R
import javax.inject.Inject
import org.json.JSONObject

/**
 * The driver's profile: avatar, name, user name, phone, email and rating from the store. A tap on
 * the avatar picks an image, which is sent to the server as the new avatar; log out ends the
 * session and goes back to the launcher.
 */
class ProfileFragment @Inject constructor() : BaseAppFragment<ProfileViewModel>() {

    override val layoutId = R.layout.profile_frag

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        applyHeader(view.findViewById<Header>(R.id.header)!!)
        setTitleResource(R.string.profile_title)
        setNavigationVisible(true)
        // With no presenter the view stays as laid out, with no data shown and no click handlers
        // set.
        val presenter = presenter ?: return
        showProfile(view, presenter)
        view.findViewById<View>(R.id.ivAvatar).setOnUserClickListener {
            // The request code is what lets onActivityResult pick this result out from any others.
            startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_AVATAR)
        }
        view.findViewById<View>(R.id.btnLogout).setOnUserClickListener { presenter.logout(requireContext()) }
        // Only status 1 redraws the profile; any other value leaves the fields and avatar as they
        // were drawn.
        presenter.avatarStatus.observe(viewLifecycleOwner) { if (it == 1) showProfile(view, presenter) }
        presenter.logoutResult.observe(viewLifecycleOwner) {
            startActivity(Intent(requireContext(), LauncherActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
            requireActivity().finish()
        }
    }

    private fun showProfile(view: View, presenter: ProfileViewModel) {
        val driver = presenter.driverInfo ?: ContactInfo()
        // Null parts are skipped and the result is trimmed: first "Ann" and last null gives "Ann",
        // and first "" with last "Lee" gives " Lee", trimmed to "Lee". With both parts null or
        // blank the name is "", and the user name is shown instead.
        val name = listOfNotNull(driver.firstName, driver.lastName).joinToString(" ").trim()
        view.findViewById<TextView>(R.id.tvProfileName)!!.text = name.ifEmpty { driver.userName ?: "" }
        view.findViewById<TextView>(R.id.tvProfileUserName)!!.text = driver.userName ?: ""
        // Uses the full formatted phone first, then the bare number, and otherwise leaves the
        // field empty.
        view.findViewById<TextView>(R.id.tvProfilePhone)!!.text = driver.phoneFormat?.full ?: driver.phoneFormat?.number ?: ""
        view.findViewById<TextView>(R.id.tvProfileEmail)!!.text = driver.email ?: ""
        view.findViewById<TextView>(R.id.tvProfileRating)!!.text = presenter.ratingText
        // the avatar's path is the server's, as on the More page
        Glide.with(this).asBitmap().load(driver.avatar?.let { presenter.repository.getServerUrl() + it }).listener(AvatarRequestListener())
            .placeholder(R.drawable.avatar_placeholder).into(view.findViewById<ImageView>(R.id.ivAvatar)!!)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results from other requests and cancelled picks are ignored.
        if (requestCode != REQUEST_AVATAR || resultCode != Activity.RESULT_OK) return
        val uri = data?.data ?: return
        // Reads the whole picked file into memory; if no stream can be opened, it returns without
        // sending an update.
        val bytes = requireContext().contentResolver.openInputStream(uri)?.use { it.readBytes() } ?: return
        // NO_WRAP keeps the Base64 text free of line breaks inside the JSON value.
        presenter?.updateAvatar(JSONObject().put("avatar", Base64.encodeToString(bytes, Base64.NO_WRAP)))
    }

    companion object {
        const val REQUEST_AVATAR = 301
    }
}
