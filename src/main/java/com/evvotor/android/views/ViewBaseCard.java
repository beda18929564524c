package com.evvotor.android.views;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * A TV card with a main image. The browse screen reads it to hand the image to the next screen's
 * shared-element transition.
 */
public interface ViewBaseCard {

    ImageView getMainImageView();

    Drawable getMainImage();
}
