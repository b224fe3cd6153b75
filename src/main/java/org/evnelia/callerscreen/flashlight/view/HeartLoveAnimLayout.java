/*
 * Keeps spawning images that float up from the bottom centre. A runnable posted on the layout's
 * own handler adds one ImageView and reposts itself every 300 ms until stopAnim removes it. Each
 * image gets its own 3-second ValueAnimator: the update listener moves, fades and grows the image,
 * and the end listener drops the animator from the list and removes the view. startAnim calls
 * stopAnim first, so starting twice does not run two spawners. Each image reads drawableRes when
 * it is created, so setAnimView affects only images added after it.
 */
package org.evnelia.callerscreen.flashlight.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/** Images of one drawable that keep rising from the bottom along random curves, growing and fading. */
public class HeartLoveAnimLayout extends RelativeLayout {

    private final Random random = new Random();
    /**
     * Holds the animators still running, so stopAnim can cancel images in flight.
     */
    private final List<Animator> animators = new ArrayList<>();
    private int drawableRes;
    private final Runnable spawn = new Runnable() {
        @Override
        public void run() {
            addFloatingImage();
            postDelayed(this, 300);
        }
    };

    public HeartLoveAnimLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAnimView(int drawableRes) {
        this.drawableRes = drawableRes;
    }

    public void startAnim() {
        stopAnim();
        post(spawn);
    }

    public void stopAnim() {
        removeCallbacks(spawn);
        // Iterates over a copy because cancel() triggers onAnimationEnd, which removes the
        // animator from this same list and would otherwise break the loop.
        for (Animator animator : new ArrayList<>(animators)) {
            animator.cancel();
        }
        animators.clear();
        removeAllViews();
    }

    private void addFloatingImage() {
        final ImageView image = new ImageView(getContext());
        image.setImageResource(drawableRes);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        params.addRule(CENTER_HORIZONTAL);
        addView(image, params);

        // Size is read once, at spawn time, so a layout with no size yet gives an image that never
        // moves; with width 1000, a nextFloat of 0.8 gives x1 = 300.
        final float height = getHeight();
        final float x1 = (random.nextFloat() - 0.5f) * getWidth();
        final float x2 = (random.nextFloat() - 0.5f) * getWidth();
        final float x3 = (random.nextFloat() - 0.5f) * getWidth() / 2;
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(3000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // At t = 0.5 (u = 0.5) the image is at 0.375·x1 + 0.375·x2 + 0.125·x3 across, half
                // the height up, alpha 0.5 and scale 1.1.
                float t = animation.getAnimatedFraction();
                float u = 1 - t;
                // cubic Bezier from the bottom centre through two random control points
                image.setTranslationX(3 * u * u * t * x1 + 3 * u * t * t * x2 + t * t * t * x3);
                image.setTranslationY(-t * height);
                image.setAlpha(u);
                image.setScaleX(0.6f + t);
                image.setScaleY(0.6f + t);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animators.remove(animation);
                removeView(image);
            }
        });
        animators.add(animator);
        animator.start();
    }
}
