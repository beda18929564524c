/*
 * Frame layout that changes its measured size to match a set video width-to-height ratio. With no
 * ratio set, or when the container is already within 1% of it, the normal measurement stands.
 * Otherwise one side shrinks so the content fits inside the container, or, in full-screen mode,
 * one side grows so the content covers the whole container.
 */
package com.evvotor.android.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class NemoAspectRatioFrameLayout extends FrameLayout {

    /**
     * The maximum amount by which the aspect ratio can be deformed to match the container.
     */

    private static final float MAX_ASPECT_RATIO_DEFORMATION_FRACTION = 0.01f;

    private boolean isFullScreenSize = false;
    private float videoAspectRatio;

    public NemoAspectRatioFrameLayout(Context context) {
        super(context);
    }

    public NemoAspectRatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Set the aspect ratio that this {@link NemoAspectRatioFrameLayout} should enforce on its
     * children.
     *
     * @param widthHeightRatio The width to height ratio.
     */
    public void setAspectRatio(float widthHeightRatio) {
        if (videoAspectRatio != widthHeightRatio) {
            videoAspectRatio = widthHeightRatio;
            requestLayout();
        }
    }

    /**
     * Read only in onMeasure, so a change shows at the next measure pass.
     */
    public void setFullScreen(boolean isFullScreenSize) {
        this.isFullScreenSize = isFullScreenSize;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width, height;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (videoAspectRatio == 0) {
            // Aspect ratio not set.
            return;
        }

        width = getMeasuredWidth();
        height = getMeasuredHeight();

        int baseWidth = getMeasuredWidth();
        int baseHeight = getMeasuredHeight();

        float viewAspectRatio = (float) width / height;
        // Positive when the video is wider than the view. Example: a 1920x1080 view (1.778) and a
        // 4:3 video (1.333) give 1.333 / 1.778 - 1 = -0.25, beyond the 0.01 tolerance, so the
        // width becomes 1080 * 1.333 = 1440.
        float aspectDeformation = videoAspectRatio / viewAspectRatio - 1;
        if (Math.abs(aspectDeformation) <= MAX_ASPECT_RATIO_DEFORMATION_FRACTION) {
            // We're within the allowed tolerance.
            return;
        }

        if (aspectDeformation > 0) {
            height = (int) (width / videoAspectRatio);
        } else {
            width = (int) (height * videoAspectRatio);
        }

        // Continuing the example, fitting gives 1440x1080, but full screen widens it to 1920 and
        // derives a height of 1440, overflowing the container vertically.
        if (isFullScreenSize) {
            if (height < baseHeight) {
                height = baseHeight;
                width = (int) (height * videoAspectRatio);
            } else if (width < baseWidth) {
                width = baseWidth;
                height = (int) (width / videoAspectRatio);
            }
        }

        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));

    }
}
