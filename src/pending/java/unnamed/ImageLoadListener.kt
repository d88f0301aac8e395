package unnamed

import android.graphics.Bitmap

import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/**
 * Returning false from both callbacks leaves default handling to Glide, so errors are not consumed
 * and the image is still set on the target.
 */
class ImageLoadListener: RequestListener<String, Bitmap> {
    override fun onException(e: Exception?, model: String?, target: Target<Bitmap>?, isFirstResource: Boolean):
            Boolean {
        return false
    }

    override fun onResourceReady(
        resource: Bitmap?,
        model: String?,
        target: Target<Bitmap>?,
        isFromMemoryCache: Boolean,
        isFirstResource: Boolean
    ): Boolean {
        return false
    }
}
