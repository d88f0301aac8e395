/*
 * Glide request listener that observes bitmap loads without taking them over, so Glide's default
 * behaviour applies in both outcomes.
 */
package unnamed

import android.graphics.Bitmap

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

class ImageLoadListener: RequestListener<Bitmap> {
    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean):
            Boolean {
        // Returning false lets Glide go on with its normal failure handling, such as setting an
        // error drawable on the target.
        return false
    }

    override fun onResourceReady(
        resource: Bitmap?,
        model: Any?,
        target: Target<Bitmap>?,
        dataSource: DataSource?,
        isFirstResource: Boolean
    ): Boolean {
        // Returning false lets Glide deliver the bitmap to the target as usual.
        return false
    }
}
