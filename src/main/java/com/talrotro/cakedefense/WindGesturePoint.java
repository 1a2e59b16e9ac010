/*
 * Places a dot at (x, y) in the given frame with the caller's alpha animation attached, then posts
 * a task through CakerActivity's handler that one second later clears that animation, hides the
 * dot and removes it from the frame.
 */
package com.talrotro.cakedefense;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class WindGesturePoint {

    private ImageView point;
    private FrameLayout frame;

    public WindGesturePoint(float x, float y, FrameLayout frame, Context context, AlphaAnimation alphaAnimation, Drawable pointDrawable)
    {
        point = new ImageView(context);
        point.setX(x);
        point.setY(y);

        // The dot is always 4 pixels square, whatever the drawable's own size.
        point.setLayoutParams(new FrameLayout.LayoutParams(4, 4));
        point.setImageDrawable(pointDrawable);
        this.frame = frame;
        this.frame.addView(point);
        point.setAnimation(alphaAnimation);

        CakerActivity.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                point.clearAnimation();
                point.setVisibility(View.GONE);
                point.destroyDrawingCache();
                WindGesturePoint.this.frame.removeView(point);
                WindGesturePoint.this.frame.destroyDrawingCache();
            }
        }, 1000);
    }
}
