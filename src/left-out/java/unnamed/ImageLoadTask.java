/*
 * Loads a bitmap off the main thread through the BitmapLoader singleton and hands the outcome back
 * to it on the UI thread, with uri, bitmap and error reported together.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

public class ImageLoadTask extends AsyncTask<Void, Void, Throwable> {
   public Bitmap bitmap;
   public Context context;
   public int height;
   public Uri uri;
   public int width;

   public ImageLoadTask(Context context, Uri uri, int width, int height) {
      this.context = context;
      this.uri = uri;
      this.width = width;
      this.height = height;
   }

   @Override
   public Throwable doInBackground(Void... params) {
      try {
         this.bitmap = BitmapLoader.getInstance().loadBitmap(this.context, this.uri, this.width, this.height);
      } catch (Exception e) {
         return e;
      }

      // A load that returns null without throwing still counts as a failure, so onBitmapLoaded
      // gets a non-null error whenever bitmap is null.
      return this.bitmap == null ? new NullPointerException("Failed to load bitmap") : null;
   }

   @Override
   public void onPostExecute(Throwable error) {
      BitmapLoader.getInstance().onBitmapLoaded(this.uri, this.bitmap, error);
   }
}
