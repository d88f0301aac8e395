/*
 * Glide bitmap transformation that scales an image to fit inside the requested size while keeping
 * its aspect ratio, by delegating to TransformationUtils.fitCenter. Its disk cache key is the
 * UTF-8 bytes of a fixed ID string, so every instance contributes the same key.
 */
package unnamed;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class FitCenterTransformation extends BitmapTransformation {
  private static final String ID = "FitCenter.com.bumptech.glide.load.resource.bitmap";

  public FitCenterTransformation(BitmapPool bitmapPool) {
    super();
  }

  @Override
  public Bitmap transform(
      BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
    return TransformationUtils.fitCenter(pool, toTransform, outWidth, outHeight);
  }

  @Override
  public void updateDiskCacheKey(MessageDigest messageDigest) {
    messageDigest.update(ID.getBytes(StandardCharsets.UTF_8));
  }
}
