package unnamed;

import android.graphics.Bitmap;

/**
 * Returning false from both callbacks lets the image loader handle failure and success itself.
 */
public final class AvatarRequestListener implements b10<String, Bitmap> {
    @Override
    public boolean a(Exception exc, String str, u10<Bitmap> target, boolean firstResource) {
        return false;
    }

    @Override
    public boolean b(Bitmap bitmap, String str, u10<Bitmap> target, boolean fromMemoryCache, boolean firstResource) {
        return false;
    }
}
