/*
 * Shows the user's referral code with a QR image and lets them copy it, share a link, edit the
 * code, or export a PNG. onViewCreated fills the view from the presenter's commitment, draws the
 * QR, wires the clicks and observes four presenter LiveData streams whose results drive view and
 * edit mode. The shared flag isEdited gates sharing and export: while it is false the user must
 * confirm, and confirming calls updateReferralKey, whose result returns through applyReferralInfo.
 * Export goes through the storage permission check (request code 103), then loadQrAndShare, a
 * Glide image load and saveQrImage.
 */
package unnamed

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.provider.MediaStore
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import com.ralvalix.driver.ui.referral.history.ReferralHistoryActivity
import global.taas.wez.driver.R
import kotlinx.android.synthetic.main.referral_frag.*
import unnamed.ViewUtils.showAlertRes

import java.io.File
import java.io.FileOutputStream
import java.util.Locale

import javax.inject.Inject

class ReferralFragment @Inject constructor() : BaseAppFragment<ReferralViewModel>() {

	/**
	 * Last QR drawn by generateQrCode; saveQrImage dereferences it with !!, so a QR must have been
	 * drawn before export.
	 */
	private var qrBitmap: Bitmap? = null
	/**
	 * True once the commitment reports an edit or an update or edit succeeds; while false, share
	 * and export ask for confirmation first.
	 */
	private var isEdited: Boolean = false
	/**
	 * Set by loadQrAndShare before it calls updateReferralKey, so applyReferralInfo resumes the
	 * export; the share confirmation clears it so the same callback requests share text instead.
	 */
	private var pendingShare: Boolean = false
	
	/**
	 * Token in the server-supplied share body that is replaced with the referral URL.
	 */
	private val schemeLinkPlaceholder = "[SCHEME_LINK]"

	/**
	 * Only called because onViewCreated calls setHasOptionsMenu(true).
	 */
	override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
		inflater.inflate(R.menu.action_history, menu)

		menu.findItem(R.id.actionHistory)

		super.onCreateOptionsMenu(menu, inflater)
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		if (item.itemId == R.id.actionHistory) {
			val intent = Intent(context, ReferralHistoryActivity::class.java)
			startActivity(intent)
			return true
		}

		return super.onOptionsItemSelected(item)
	}

	override fun onRequestPermissionsResult(
		requestCode: Int,
		permissions: Array<String>,
		grantResults: IntArray
	) {
		// Only request 103 with its first result granted resumes the export; denials and other
		// requests go to super.
		if (requestCode == 103 && permissions.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			loadQrAndShare()
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults)
		}
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		setHasOptionsMenu(true)

		// Without a commitment the view is left unfilled, with no listeners or observers.
		if (presenter!!.getCommitment() == null)
			return

		tvDescription.text = getString(R.string.get_commission_reffer, getString(R.string.app_name_pax))

		edtReferralCode.setText(presenter!!.getCommitment()!!.code)
		// edited is force-unwrapped, so a commitment with a null edited flag throws here.
		isEdited = presenter!!.getCommitment()!!.edited!!

		if (isEdited)
			setVisible(tvEdit)
		else
			setInvisible(tvEdit)

		// create first qr code
		generateQrCode()

		edtReferralCode.setOnTextChangeListener {
			updateSaveButtonState()
		}
		tvEdit.setOnUserClickListener { enterEditMode() }
		tvCopy.setOnUserClickListener { copyReferralCode() }
		tvShare.setOnUserClickListener { confirmAndShare() }
		tvCancel.setOnUserClickListener { showViewMode() }
		tvSave.setOnUserClickListener { presenter!!.editReferralCode(edtReferralCode.text.toString().trim()) }
		tvExport.setOnUserClickListener { onSaveClicked() }

		// Every observer callback returns early on a null value.
		presenter!!.getReferralKeyData().observe(viewLifecycleOwner, { applyReferralInfo(it) })
		presenter!!.getShareContentData().observe(viewLifecycleOwner, { shareReferralLink(it) })
		presenter!!.getEditReferralData().observe(viewLifecycleOwner, { handleEditSuccess(it) })
		presenter!!.getReferralCodeData().observe(viewLifecycleOwner, { handleCreateResult(it) })

		// When launched with subAction "history", the history screen opens right after setup.
		val intent = activity?.intent ?: return
		val subAction = intent.getStringExtra("subAction")
		if (subAction == "history") {
			val referralIntent = Intent(context, ReferralHistoryActivity::class.java)
			startActivity(referralIntent)
		}

	}

	/**
	 * Renders the referral export image as PNG into the app's images folder and adds it to the gallery.
	 */
	private fun saveQrImage(
		qrCodeBitmap: Bitmap?,
		fullName: String,
		logoUrl: String
	) {
		// Writes into the app-specific external files folder "images" and returns silently if it
		// cannot be created.
		val cachePath = File(requireContext().getExternalFilesDir(null), "images")
		if (!cachePath.exists() && !cachePath.mkdirs()) {
			return
		}
		val imgFile = File(cachePath, "${System.currentTimeMillis()}.png")
		val fOut = FileOutputStream(imgFile)
		// qrBitmap is passed as the photo, and the Glide-loaded image, or null after a failed
		// load, as qrCodeBitmap.
		val mergedBitmap = try {
			val photoBitmap = qrBitmap!!
			val shareText = buildShareCaption()
			val exportBitmap = buildReferralExportBitmap(
				requireActivity(),
				photoBitmap,
				qrCodeBitmap,
				logoUrl,
				shareText,
				edtReferralCode.text.toString(),
				fullName
			)!!
			exportBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut)
			fOut.flush()
			exportBitmap
		} finally {
			// The stream is closed even when building fails; the exception still propagates, so
			// neither the toast nor the gallery insert happens.
			fOut.close()
		}
		showInfoRes(requireActivity(), R.string.saved_image, false)
		// A failed gallery insert is ignored, and the PNG file stays on disk.
		try {
			MediaStore.Images.Media.insertImage(
				requireActivity().contentResolver,
				mergedBitmap, "",
				""
			)
		} catch (e: Exception) {
		}
	}

	private fun requestStoragePermissionOrSave() {
		val context = requireContext()
		if (PermissionUtils.needsPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			// 103 must match the code checked in onRequestPermissionsResult.
			requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 103)
		} else {
			loadQrAndShare()
		}
	}

	private fun handleEditSuccess(result: ReferralCodeResponse?) {
		if (result == null)
			return
		showInfoRes(requireActivity(), R.string.edit_referral_ok, false)
		hideProgress()
		isEdited = true
		// showViewMode reloads the text from the commitment, and the QR is then redrawn from that
		// text.
		showViewMode()
		generateQrCode()
	}

	private fun handleCreateResult(response: ReferralCodeResponse?) {
		if (response == null)
			return
		// "CodeAlreadyExists" reports the code as taken; "CodeUpdatedAlready" marks the code
		// edited, saves the commitment code and leaves edit mode; any other code shows a
		// connection error.
		when (response.code) {
			"CodeAlreadyExists" -> showAlertRes(requireActivity(), R.string.this_referral_code_taken, false)
			"CodeUpdatedAlready" -> {
				showAlertRes(requireActivity(), R.string.referral_updated, false)
				isEdited = true
				presenter!!.saveReferralKey(presenter!!.getCommitment()?.code)
				showViewMode()
			}

			else -> showAlertRes(requireActivity(), R.string.error_connection, false)
		}
	}

	private fun onSaveClicked() {
		// If the code is not yet edited, confirming calls loadQrAndShare, which sees isEdited
		// false, sets pendingShare and asks for updateReferralKey first.
		if (isEdited) {
			requestStoragePermissionOrSave()
		} else {
			val code = edtReferralCode.text.toString()
			activity?.showBottomOptions(
				message = getString(R.string.confirm_save_qr_image, code),
				onPrimary = ({ enterEditMode() }),
				onSecondary = ({ requestStoragePermissionOrSave() })
			)
		}
	}

	private fun confirmAndShare() {
		if (isEdited) {
			presenter!!.getContentShare(edtReferralCode.text.toString())
		} else {
			val code = edtReferralCode.text.toString()
			activity?.showBottomOptions(
				message = getString(R.string.confirm_share_qr_code, code),
				onPrimary = ({ enterEditMode() }),
				onSecondary = ({
					pendingShare = false
					presenter!!.updateReferralKey()
				})
			)
		}
	}

	/**
	 * Strips trailing zeros and then a dangling dot only when a dot is present: "12.50" gives
	 * "12.5", "10.00" gives "10", and "100" is left alone.
	 */
	private fun trimTrailingZeros(value: String): String {
		var out = value
		if (out.contains(".")) {
			out = out.replace("0*$".toRegex(), "")
			out = out.replace("\\.$".toRegex(), "")
		}
		return out
	}

	private fun buildShareCaption(): String {
		val passengerName = getString(R.string.app_name_pax)
		// The color is passed to the string resource as its int value in decimal text.
		val primaryColor = resolveColor(requireActivity(), R.color.colorPrimary).toString()
		val bookingInfo = presenter!!.getBookingInfo()
		val firstPackage = bookingInfo?.firstPackage
		val passenger = firstPackage?.passenger
		// The generic download message is used when the passenger, the promos or the currency
		// values are missing or empty.
		if (passenger == null) {
			return getString(R.string.download_to_get_bonus, primaryColor, passengerName)
		}

		val promos = presenter!!.getBookingInfo()?.firstPackage?.promos
		if (promos == null || promos.isEmpty()) {
			return getString(R.string.download_to_get_bonus, primaryColor, passengerName)
		}

		val valueList = passenger.valueByCurrencies
		if (valueList == null || valueList.isEmpty()) {
			return getString(R.string.download_to_get_bonus, primaryColor, passengerName)
		}

		val promoType = passenger.type?.lowercase(Locale.US)
		val bonusValue: String
		// A passenger type of "percent" with a value of 15.0 gives "15%"; any other type formats
		// the first value with its currency ISO code.
		if ("percent".equals(promoType, ignoreCase = true)) {
			bonusValue = String.format("%s%%", trimTrailingZeros(passenger.valueByCurrencies!![0].value.toString()))
		} else {
			bonusValue = trimTrailingZeros(
				CurrencyFormatter.format(
					passenger.valueByCurrencies!![0].currencyISO,
					passenger.valueByCurrencies!![0].value
				)
			)
		}

		return getString(R.string.description_export_image, primaryColor, passengerName, primaryColor, bonusValue)
	}

	private fun shareReferralLink(referral: ReferralResponse?) {
		if (referral == null)
			return
		// The base URL comes from getReferralName, falling back to getSessionToken; with neither,
		// nothing is shared.
		val baseUrl = presenter!!.getReferralName() ?: presenter!!.getSessionToken() ?: return
		val code = edtReferralCode.text.toString().trim()
		// "acmeride_d" becomes "acmeride_p", then "acmeridep".
		val appId = "acmeride_d".replaceAfterLast("_", "p").replace("_", "")
		// A base URL ending in "/" is used unchanged, without the appId or the code.
		val url = if (baseUrl.takeLast(1) != "/")
			"$baseUrl/refer?appId=$appId&code=$code"
		else baseUrl
		var shareBodyText = referral.socialMedia!!.sendReferralsCode ?: ""
		if (shareBodyText.contains(schemeLinkPlaceholder))
			shareBodyText = shareBodyText.replace(schemeLinkPlaceholder, url)
		val sharingIntent = Intent()
		sharingIntent.action = Intent.ACTION_SEND
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, referral.socialMedia!!.sendReferralsCodeSubject)
		sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBodyText)
		sharingIntent.type = "text/plain"
		startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_via)))
	}

	/**
	 * Receives the result of updateReferralKey and marks the code edited before continuing the
	 * pending export or the share.
	 */
	private fun applyReferralInfo(referral: ReferralInfo?) {
		if (referral == null)
			return
		isEdited = true
		setVisible(tvEdit)
		if (pendingShare) {
			loadQrAndShare()
		} else {
			presenter!!.getContentShare(edtReferralCode.text.toString())
		}
	}

	private fun loadQrAndShare() {
		// The export resumes from applyReferralInfo once the key update returns.
		if (!isEdited) {
			pendingShare = true
			presenter!!.updateReferralKey()
			return
		}
		val firstName: String?
		val lastName: String?
		var logoUrl = ""
		firstName = presenter!!.getWalletInfo()!!.firstName
		lastName = presenter!!.getWalletInfo()!!.lastName
		val fullName = "$firstName $lastName"
		// Element 0 is a logo path appended to getReferralText to form a URL; element 1 is the
		// logo URL passed on to the export.
		val imageLogoUrlArr: Array<String?>? = presenter?.getCodeList()
		var pasLogo: String? = null
		if (imageLogoUrlArr != null) {
			pasLogo = imageLogoUrlArr[0]
			logoUrl = imageLogoUrlArr[1] ?: ""
		}
		// With no logo path nothing is saved; otherwise both a successful and a failed load end in
		// saveQrImage.
		if (pasLogo != null) {
			val webImageUrl = presenter?.getReferralText() + pasLogo
			Glide.with(requireContext()).asBitmap().load(webImageUrl)
				.into(object : CustomTarget<Bitmap>() {
					override fun onLoadFailed(errorDrawable: Drawable?) {
						saveQrImage(null, fullName, logoUrl)
					}

					override fun onLoadCleared(placeholder: Drawable?) {
					}

					override fun onResourceReady(
						resource: Bitmap,
						transition: Transition<in Bitmap>?
					) {
						saveQrImage(resource, fullName, logoUrl)
					}
				})
		}
	}

	private fun updateSaveButtonState() {
		val codeLength = edtReferralCode.text.length
		// Save is enabled only for 4 to 16 characters that differ, ignoring case, from the current
		// code: "ab" and "NEWCODE" against "newcode" both keep it disabled.
		if (edtReferralCode.text.isNotEmpty() && codeLength >= 4 && codeLength <= 16 &&
			!edtReferralCode.text.toString()
				.equals(presenter!!.getCommitment()!!.code, ignoreCase = true)
		) {
			tvSave.isEnabled = true
			tvSave.setTextColor(Color.parseColor("#00ADEF"))
		} else {
			tvSave.isEnabled = false
			tvSave.setTextColor(resolveColor(requireActivity(), R.color.text_sank))
		}
	}

	private fun generateQrCode() {
		val code = edtReferralCode.text.toString().trim()
		// Encodes the same URL that shareReferralLink builds, at level Q; without a base URL it
		// returns and keeps the previous qrBitmap.
		val baseUrl = presenter!!.getReferralName() ?: presenter!!.getSessionToken() ?: return
		val appId = "acmeride_d".replaceAfterLast("_", "p").replace("_", "")
		val url = if (baseUrl.takeLast(1) != "/")
			"$baseUrl/refer?appId=$appId&code=$code"
		else baseUrl
		val qrCodeHelper = QRCodeHelper.getInstance(requireContext())
		qrCodeHelper.setContent(url)
		qrCodeHelper.setErrorCorrectionLevel(ErrorCorrectionLevel.Q)
		qrBitmap = qrCodeHelper.getBitmap()
		imvQRCode.setImageBitmap(qrBitmap)
	}

	override val layoutId: Int
		get() = R.layout.referral_frag

	/**
	 * Enables the field, swaps copy and share for cancel and save, and puts the cursor at the end
	 * with the keyboard open.
	 */
	private fun enterEditMode() {
		updateSaveButtonState()
		setVisible(tvEdit)
		setVisible(tvWarning)
		setInvisible(tvCopy)
		setInvisible(tvShare)
		setVisible(tvCancel)
		setVisible(tvSave)
		edtReferralCode.isEnabled = true
		edtReferralCode.requestFocus()
		edtReferralCode.setSelection(edtReferralCode.length())
		showKeyboard(edtReferralCode)
	}

	private fun copyReferralCode() {
		val clipboard = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
		val clip = ClipData.newPlainText("referralCode", edtReferralCode.text.toString().trim())
		clipboard.setPrimaryClip(clip)
		showInfoRes(requireActivity(), R.string.copied, false)
	}

	/**
	 * Restores the commitment's code, discarding unsaved typing, and locks the field.
	 */
	private fun showViewMode() {
		if (isEdited)
			setVisible(tvEdit)
		else
			setInvisible(tvEdit)
		setInvisible(tvWarning)
		setVisible(tvCopy)
		setVisible(tvShare)
		setInvisible(tvCancel)
		setInvisible(tvSave)
		edtReferralCode.setText(presenter!!.getCommitment()!!.code)
		edtReferralCode.isEnabled = false
		hideProgress()
	}

	override fun onDestroyView() {
		super.onDestroyView()
	}
}
