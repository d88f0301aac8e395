/*
 * Glide request listener that watches bitmap loads without taking them over.
 */
package unnamed;

import android.graphics.Bitmap;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public final class AvatarRequestListener implements RequestListener<Bitmap> {
    @Override
    public boolean onLoadFailed(GlideException exc, Object str, Target<Bitmap> target, boolean firstResource) {
        // Returning false leaves failure handling, such as showing an error placeholder, to Glide
        // and the target.
        return false;
    }

    @Override
    public boolean onResourceReady(Bitmap bitmap, Object str, Target<Bitmap> target, DataSource dataSource, boolean firstResource) {
        // False lets Glide deliver the bitmap to the target as usual.
        return false;
    }
}
