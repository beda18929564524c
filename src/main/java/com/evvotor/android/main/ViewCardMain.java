package com.evvotor.android.main;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import androidx.annotation.ColorInt;
import androidx.leanback.widget.BaseCardView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvotor.android.views.ViewBaseCard;
import com.evvotor.tv.R;

/**
 * A ViewCardMain for showing pictures. At minimum, this view will display a main image. It can also display a title, use
 * {@link #setTitleText(CharSequence)}. Other properties can be customized using layout style, see {@link
 * R.styleable#lbImageCardView}.
 */
public class ViewCardMain extends BaseCardView implements ViewBaseCard {
    private ImageView imageView;
    private ImageView channelIconImageView;
	private TextView titleView;
	private TextView contentView;
    /**
     * Tracks attachment so fadeIn animates only while attached. A fade started while detached
     * leaves alpha at 0 until onAttachedToWindow.
     */
    private boolean attachedToWindow;
	private View infoArea;
	private ViewGroup playerViewContainer;
	private ViewGroup lockImageViewGroup;

    public ViewCardMain(Context context) {
        this(context, null);
    }

    public ViewCardMain(Context context, AttributeSet attrs) {
        // The default style attribute supplies the lbImageCardView values read in the next
        // constructor.
        this(context, attrs, R.attr.imageCardViewStyle);
    }

    public ViewCardMain(Context context, AttributeSet attrs, int defstyle) {
        super(context, attrs, defstyle);

            LayoutInflater inflater = LayoutInflater.from(context);
            // The layout is inflated into this card. Any id lookup below yields null if the layout
            // lacks that view, which is why most accessors check for null.
            View root = inflater.inflate(R.layout.tv_main_card_view, this);

            imageView = root.findViewById(R.id.main_image);
            channelIconImageView = root.findViewById(R.id.channel_icon_image);
            lockImageViewGroup = root.findViewById(R.id.lock_image);
            playerViewContainer = root.findViewById(R.id.player_container);
            infoArea = root.findViewById(R.id.info_field);
            titleView = root.findViewById(R.id.phone_package_price_text);
            contentView = root.findViewById(R.id.content_text);
            
            // The style is read only when an info area exists to receive it.
            if (infoArea != null) {
                TypedArray a = context.obtainStyledAttributes(attrs,
                        androidx.leanback.R.styleable.lbImageCardView, defstyle, 0);
                try {
                    Drawable background = a.getDrawable(androidx.leanback.R.styleable.lbImageCardView_infoAreaBackground);
                    setInfoAreaBackground(background);
                } finally {
                    // Recycled in finally, so the TypedArray is released even if reading it
                    // throws.
                    a.recycle();
                }
            }
          
        
    }

    /**
     * Returns the main {@link ImageView} used to display images. Developers can access this View to customize it (such
     * padding, {@link android.widget.ImageView.ScaleType}, etc.)
     */
    @Override
    public final ImageView getMainImageView() {
        return imageView;
    }

    /**
     * Convenience method to call setAdjustViewBounds on the main {@link ImageView}.
     */
    public void setMainImageAdjustViewBounds(boolean adjustViewBounds) {
        if (imageView != null) {
            imageView.setAdjustViewBounds(adjustViewBounds);
        }
    }

    /**
     * Convenience method to call setScaleType on the main {@link ImageView}.
     */
    public void setMainImageScaleType(ImageView.ScaleType scaleType) {
        if (imageView != null) {
            imageView.setScaleType(scaleType);
        }
    }

    /**
     * Convenience method to set the main image based on the {@link Drawable} with a fade in animation.
     */
    public void setMainImage(Drawable drawable) {
        setMainImage(drawable, true);
    }

    /**
     * Convenience method to set the main image based on the {@link Drawable}.
     *
     * @param drawable                The Drawable to use as the main image.
     * @param fade                    If true, will fade in the main image.
     */
    public void setMainImage(Drawable drawable, boolean fade) {
        if (imageView != null) {
            imageView.setImageDrawable(drawable);
            // A null drawable hides the image but keeps its space (INVISIBLE, not GONE). It also
            // stops any running fade, so a later image starts fully opaque.
            if (drawable == null) {
                imageView.animate().cancel();
                imageView.setAlpha(1f);
                imageView.setVisibility(View.INVISIBLE);
            } else {
                imageView.setVisibility(View.VISIBLE);
                if (fade) {
                    fadeIn();
                } else {
                    imageView.animate().cancel();
                    imageView.setAlpha(1f);
                }
            }
        }
    }
    
    /**
     * Sets a fixed pixel size on the image. This relies on the image already having layout params,
     * which it gets from inflation.
     */
    public void setMainImageDimensions(int width, int height) {
    	ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        lp.width = width;
        lp.height = height;
        imageView.setLayoutParams(lp);
    }

    /**
     * Returns the Drawable being used as the main image.
     */
    @Override
    public Drawable getMainImage() {
        return imageView == null ? null : imageView.getDrawable();
    }

    /**
     * Returns the background of the info area of this ViewCardMain.
     *
     * @return the Drawable used as the info area background
     */
    public Drawable getInfoAreaBackground() {
        return infoArea != null ? infoArea.getBackground() : null;
    }

    /**
     * Sets the Drawable to be used as the background for the info area of this ViewCardMain.
     *
     * @param drawable Drawable to be used in the background of the info area
     */
    public void setInfoAreaBackground(Drawable drawable) {
        if (infoArea != null) {
            infoArea.setBackground(drawable);
        }
    }

    /**
     * Sets the color to be used as the background for the info area of this ViewCardMain.
     *
     * @param color Color to be used in the background of the info area
     */
    public void setInfoAreaBackgroundColor(@ColorInt int color) {
        if (infoArea != null) {
            infoArea.setBackgroundColor(color);
        }
    }

    /**
     * Convenience method to set the title text.
     */
    public void setTitleText(CharSequence text) {
        if (titleView != null) {
            titleView.setText(text);
        }
    }

    /**
     * Convenience method to get the title text.
     */
    public CharSequence getTitleText() {
        return titleView == null ? null : titleView.getText();
    }

    /**
     * Convenience method to set the content text.
     */
    public void setContentText(CharSequence text) {
    	if (contentView != null) {
    		contentView.setText(text);
    	}
    }

    /**
     * Convenience method to get the content text.
     */
    public CharSequence getContentText() {
        return contentView == null ? null : contentView.getText();
    }


    /**
     * Always starts from alpha 0. When detached, only the alpha is set, and onAttachedToWindow
     * runs the animation later.
     */
    private void fadeIn() {
        imageView.setAlpha(0f);
        if (attachedToWindow) {
        	// The duration is the platform's short animation time.
        	imageView.animate().alpha(1f).setDuration(
                imageView.getResources().getInteger(android.R.integer.config_shortAnimTime));
        }
    }

 
    @Override
    public boolean hasOverlappingRendering() {
        // false lets the framework fade alpha without an offscreen buffer.
        return false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attachedToWindow = true;
        // Resumes a fade that was deferred while detached.
        if (this.imageView.getAlpha() == 0) {
            fadeIn();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancel the animation and reset alpha, so a reused card reattaches fully visible instead
        // of stuck mid-fade.
        attachedToWindow = false;
        imageView.animate().cancel();
        imageView.setAlpha(1f);
        super.onDetachedFromWindow();
    }

	public ViewGroup getPlayerContainer() {
		return playerViewContainer;
	}

	public ViewGroup getLockImageViewGroup() {
		return lockImageViewGroup;
	}


	public ImageView getChannelIconImageView() {
		return channelIconImageView;
	}
}
