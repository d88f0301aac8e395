/*
 * A mutable settings holder for an image: source URI, maximum width and height, quality and
 * compression format. Builder wraps one instance and build() returns that same instance, so setter
 * calls made after build() still change the object already returned.
 */
package unnamed;

import android.graphics.Bitmap;
import android.net.Uri;

public class ImageOptions {
    public int maxWidth;
    public int maxHeight;
    public int quality;

    public Uri sourceUri;

    public Bitmap.CompressFormat format;

    /**
     * Defaults are PNG, -1 for both maximum sizes and quality 90.
     */
    public ImageOptions(Uri uri) {
        sourceUri = uri;
        format = Bitmap.CompressFormat.PNG;
        maxWidth = -1;
        maxHeight = -1;
        quality = 90;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public int getQuality() {
        return quality;
    }

    public Uri getSourceUri() {
        return sourceUri;
    }

    public Bitmap.CompressFormat getFormat() {
        return format;
    }

    public static class Builder {
        public ImageOptions options;

        public Builder(Uri uri) {
            options = new ImageOptions(uri);
        }

        public Builder setMaxSize(int width, int height) {
            options.maxWidth = width;
            options.maxHeight = height;
            return this;
        }

        public Builder setQuality(int quality) {
            options.quality = quality;
            return this;
        }

        public Builder setFormat(Bitmap.CompressFormat format) {
            options.format = format;
            return this;
        }

        /**
         * No copy is made; repeated calls return the same object.
         */
        public ImageOptions build() {
            return options;
        }
    }
}
