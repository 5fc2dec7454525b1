/*
 * Shows a remote image in an ImageView, fetched through the ImageLoader passed to setImageUrl. A
 * load starts from setImageUrl and again on every layout pass; loadImage skips the fetch when the
 * current request is already for the same URL. A new fetch cancels the previous one, shows the
 * default image first, then swaps in the bitmap or the error image from the listener. Detaching
 * from the window cancels the request and clears the picture, so the next layout fetches again.
 * Set the default and error images and the size limits before setImageUrl, since the setters do
 * not reload.
 */
package com.taltevo.android.volley.framwork.toolbox;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.volley.VolleyError;

/**
 * An ImageView that shows the image at a URL through an {@link ImageLoader}: the default image
 * while loading, the error image on failure. Images are decoded no larger than the max size set
 * (0 = no limit).
 */
public class NetworkImageView extends ImageView {

    public static class Config {
        private final int value;

        public Config(int value) {
            this.value = value;
        }
    }

    private String url;
    private int defaultImageId;
    private int errorImageId;
    private ImageLoader imageLoader;
    /**
     * Handle of the request in flight or completed for url; null when nothing has been requested
     * or after cancel().
     */
    private ImageLoader.ImageContainer imageContainer;
    private Config config;
    private int maxWidth;
    private int maxHeight;

    public NetworkImageView(Context context) {
        super(context);
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Loads at once, so the size limits and default image must already be set; later layout passes
     * repeat the call cheaply.
     */
    public void setImageUrl(String url, ImageLoader imageLoader) {
        this.url = url;
        this.imageLoader = imageLoader;
        loadImage();
    }

    public void setDefaultImageResId(int defaultImage) {
        defaultImageId = defaultImage;
    }

    public void setErrorImageResId(int errorImage) {
        errorImageId = errorImage;
    }

    public void setConfig(Config config) {
        this.config = config;
    }

    public void setImageMaxSize(int maxWidth, int maxHeight) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    public void setImageMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    public void setImageMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    private void loadImage() {
        // Without a loader nothing can be fetched, so layout passes before setImageUrl do nothing.
        if (imageLoader == null) {
            return;
        }
        // A null or empty URL cancels any fetch and leaves the default image, or an empty view
        // when no default is set.
        if (TextUtils.isEmpty(url)) {
            cancel();
            showDefault();
            return;
        }
        // Same URL as the current container: keep it, so repeated onLayout calls never restart the
        // fetch or flash the default image.
        if (imageContainer != null && url.equals(imageContainer.getRequestUrl())) {
            return;
        }
        // Cancel first so the old request's listener no longer replaces the picture, then show the
        // default until the new answer comes.
        cancel();
        showDefault();
        imageContainer = imageLoader.get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // A response without a bitmap leaves the default image in place; isImmediate is
                // not used, so both kinds of callback are handled the same way.
                if (response.getBitmap() != null) {
                    setImageBitmap(response.getBitmap());
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // With no error image set (0), the default image stays on failure.
                if (errorImageId != 0) {
                    setImageResource(errorImageId);
                }
            }
        }, maxWidth, maxHeight, getScaleType());
    }

    private void cancel() {
        if (imageContainer != null) {
            imageContainer.cancelRequest();
            imageContainer = null;
        }
    }

    private void showDefault() {
        if (defaultImageId != 0) {
            setImageResource(defaultImageId);
        } else {
            // No default resource: the view is cleared, so the previous URL's bitmap is not left
            // showing.
            setImageDrawable(null);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        loadImage();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Only when a request exists; cancel() nulls the container, so loadImage fetches again
        // after the view is reattached and laid out.
        if (imageContainer != null) {
            cancel();
            setImageDrawable(null);
        }
        super.onDetachedFromWindow();
    }
}
