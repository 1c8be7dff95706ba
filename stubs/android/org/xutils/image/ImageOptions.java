/*
 * Stand-in for xUtils 3 (org.xutils), which no registry serves, written from the app's calls:
 * how x.image().bind shows a picture.
 */
package org.xutils.image;

import android.widget.ImageView;

/**
 * Built with ImageOptions.Builder.
 */
public class ImageOptions {

    int loadingDrawableId = 0;
    ImageView.ScaleType imageScaleType = null;
    boolean useMemCache = false;
    int width = 0;
    int height = 0;

    private ImageOptions() {
    }

    public static class Builder {

        private final ImageOptions options = new ImageOptions();

        /** Shown while the picture loads, and kept when it cannot be loaded. */
        public Builder setLoadingDrawableId(int loadingDrawableId) {
            options.loadingDrawableId = loadingDrawableId;
            return this;
        }

        /** Scale type set on the view with the loaded picture; unset keeps the view's own. */
        public Builder setImageScaleType(ImageView.ScaleType imageScaleType) {
            options.imageScaleType = imageScaleType;
            return this;
        }

        /** Keep decoded pictures in memory for the next bind of the same address and size. */
        public Builder setUseMemCache(boolean useMemCache) {
            options.useMemCache = useMemCache;
            return this;
        }

        /** Accepted for the callers; a GIF is shown by its first frame whatever the value. */
        public Builder setIgnoreGif(boolean ignoreGif) {
            return this;
        }

        /** The picture is decoded down to about this size (default: the screen's). */
        public Builder setSize(int width, int height) {
            options.width = width;
            options.height = height;
            return this;
        }

        public ImageOptions build() {
            return options;
        }
    }
}
