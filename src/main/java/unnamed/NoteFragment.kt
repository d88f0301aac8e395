/*
 * Shows an injected note either as one full-screen chat image or as a row of image thumbnails
 * above its text, with a tapped thumbnail opening in a detail view that back press closes again.
 * Glide loads every image into an ImageTarget kept in the view's tag, so a new load on the same
 * view first clears the earlier request. Touch events passed to handleTouchEvent drive a pinch
 * zoom and a one-finger drag, and both change the detail view's scale and translation. Views are
 * looked up through an id-keyed cache that is emptied when the view is destroyed.
 */
package unnamed

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import global.taas.wez.driver.R
import javax.inject.Inject

class NoteFragment @Inject constructor() : BaseAppFragment<NoteViewModel>() {
    @JvmField
    @Inject
    var note: Instruction? = null
    var scaleDetector: ScaleGestureDetector? = null
    var gestureDetector: GestureDetector? = null

    // Set when a single chat image is shown; back press is then left to the activity
    var urlMode = false
    var imageUrls = arrayListOf<String>()
    var zoomScale = 1.0f
    override val layoutId: Int = R.layout.note_frag

    /**
     * In urlMode back is left to the activity. If the detail image is showing, the thumbnail row
     * and text are restored and back is consumed. Otherwise the decision passes to super.
     */
    override fun isHandlingBack(): Boolean {
        if (urlMode) return false
        if ((findCachedView(ViewIds.imvImageDetail) as ImageView).isShown) {
            (findCachedView(ViewIds.llImages) as LinearLayout).setVisible()
            showInstructions()
            return true
        }
        return super.isHandlingBack()
    }

    private fun initGestureDetectors() {
        scaleDetector = ScaleGestureDetector(requireActivity(), ZoomListener())
        gestureDetector = GestureDetector(activity, object : GestureDetector.SimpleOnGestureListener() {
            // These hold the touch point minus the current translation, so the image keeps its
            // offset while dragging. For example, if the image is already shifted 50 px and the
            // finger goes down at rawX 300, rawStartX becomes 250. Moving the finger to 320 then
            // gives translationX 70.
            var rawStartX = 0f
            var rawStartY = 0f
            override fun onDown(e: MotionEvent): Boolean {

                rawStartX = e.rawX - (findCachedView(ViewIds.imvImageDetail) as ImageView).translationX
                rawStartY = e.rawY - (findCachedView(ViewIds.imvImageDetail) as ImageView).translationY
                return true
            }

            // The translation comes from absolute raw positions against the start point, not from
            // the distance deltas, so the image stays under the finger.
            override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
                val x = e2.rawX - rawStartX
                val y = e2.rawY - rawStartY
                (findCachedView(ViewIds.imvImageDetail) as ImageView).translationX = x
                (findCachedView(ViewIds.imvImageDetail) as ImageView).translationY = y
                (findCachedView(ViewIds.imvImageDetail) as ImageView).invalidate()
                return true
            }
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        // With no note, this returns before the detectors are created, so handleTouchEvent does
        // nothing through its null-safe calls.
        if (note == null) return
        val imageUrl = note?.urlChat
        // A chat URL takes precedence: the image list and the content are then skipped.
        if (!imageUrl.isNullOrEmpty()) {
            showImage(imageUrl)
            urlMode = true
        } else {
            val images = note?.images
            if (!images.isNullOrEmpty()) {
                imageUrls.addAll(images)
                populateImages()
            }
            if (!note?.content.isNullOrEmpty()) {
                (findCachedView(ViewIds.tvInstruction) as TextView).text = note?.content

            }
        }
        initGestureDetectors()
    }

    private fun loadImage(url: String, imageView: ImageView, progressView: View?) {
        var imageUrl = url
        // A relative path gets the presenter's base URL in front of it. Any URL starting with
        // "http", https included, is used as it is.
        if (!imageUrl.startsWith("http")) imageUrl = presenter!!.getBaseUrl() + imageUrl
        (imageView.tag as? ImageTarget)?.let { Glide.with(requireContext()).clear(it) }
        val target = ImageTarget(imageView, progressView)
        imageView.tag = target
        Glide.with(requireContext()).asBitmap().load(imageUrl).into(target)
    }

    private fun showImage(url: String) {
        (findCachedView(ViewIds.ns_instruction) as NestedScrollView).setInvisible()
        (findCachedView(ViewIds.llImages) as LinearLayout).setInvisible()
        (findCachedView(ViewIds.imvImageDetail)as ImageView).setVisible()
        // Zoom and pan are reset so that each opened image starts unscaled at its layout position.
        zoomScale = 1.0f
        (findCachedView(ViewIds.imvImageDetail) as ImageView).scaleX = zoomScale
        (findCachedView(ViewIds.imvImageDetail) as ImageView).scaleY = zoomScale
        (findCachedView(ViewIds.imvImageDetail) as ImageView).translationX = 0f
        (findCachedView(ViewIds.imvImageDetail) as ImageView).translationY = 0f
        findCachedView(ViewIds.pbImageDetail)!!.setVisible()
        setActivityTitle("")
        loadImage(url, findCachedView(ViewIds.imvImageDetail) as ImageView, findCachedView(ViewIds.pbImageDetail))

    }

    @SuppressLint("InflateParams")
    private fun populateImages() {
        if (imageUrls.isNotEmpty()) {
            (findCachedView(ViewIds.llImages) as LinearLayout).setVisible()
            (findCachedView(ViewIds.llImages)as LinearLayout).removeAllViews()
            for (url in imageUrls) {
                val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
                // The margin is in pixels, not dp.
                params.setMarginEnd(20)
                val view = layoutInflater.inflate(R.layout.note_image_item, null, false)
                val imageView = view.findViewById<ImageView>(R.id.imvNote)
                val progressView = view.findViewById<View>(R.id.pbImage)
                view.layoutParams = params
                loadImage(url, imageView, progressView)
                (findCachedView(ViewIds.llImages) as LinearLayout).addView(view)
                // Clicking an item opens its own URL in the detail view.
                view.setOnUserClickListener { showImage(url) }

            }
        } else (findCachedView(ViewIds.llImages) as LinearLayout).setInvisible()

    }

    /**
     * This leaves the thumbnail row alone; isHandlingBack shows it before calling here.
     */
    private fun showInstructions() {
        (findCachedView(ViewIds.ns_instruction) as NestedScrollView).setVisible()
        (findCachedView(ViewIds.imvImageDetail) as ImageView).setInvisible()
        findCachedView(ViewIds.pbImageDetail)!!.setInvisible()
        setActivityTitle(getString(R.string.items_to_get))
    }

    /**
     * Only a successful load hides the progress view, so it stays visible if a load fails.
     */
    class ImageTarget(private val imageView: ImageView, private val progressView: View?) : CustomTarget<Bitmap>() {
        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            imageView.setImageBitmap(resource)
            progressView?.setInvisible()
        }

        override fun onLoadCleared(placeholder: Drawable?) {
            imageView.setImageDrawable(placeholder)
        }
    }

    /**
     * Each event goes to both detectors, so a gesture can zoom and pan together.
     */
    fun handleTouchEvent(event: MotionEvent?) {
        if (event == null) return
        scaleDetector?.onTouchEvent(event)
        gestureDetector?.onTouchEvent(event)
    }

    inner class ZoomListener : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // Scale factors multiply into the running zoom, then get clamped. For example, a zoom
            // of 8 with a factor of 1.5 gives 12, which becomes 10.
            zoomScale *= detector.scaleFactor
            // Keep the zoom between 0.1x and 10x
            zoomScale = Math.max(0.1f, Math.min(zoomScale, 10.0f))
            (findCachedView(ViewIds.imvImageDetail) as ImageView?)?.scaleX = zoomScale
            (findCachedView(ViewIds.imvImageDetail) as ImageView?)?.scaleY = zoomScale
            return true
        }
    }

    override fun clearViewCache() {
        viewCache.clear()
    }
    private var viewCache: MutableMap<Int, View> = mutableMapOf()
    /**
     * A cached view is returned if there is one. Otherwise the view is looked up in the current
     * root and cached only when found. This yields null once the view is gone and nothing is
     * cached.
     */
    private fun findCachedView(id: Int): View? {
        return viewCache[id] ?: view?.findViewById<View>(id)?.also { viewCache[id] = it }
    }

    /**
     * Clearing the cache keeps views from the destroyed hierarchy from being reused after the view
     * is recreated.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

}
