/*
 * One looping, linear 1200 ms animator moves progress from 0 to 1 and invalidates on each update.
 * onDraw picks a pattern by flashType and draws it from progress and the view's size. startAnim
 * does nothing while an animator exists. stopAnim cancels the animator and clears it so a later
 * start builds a fresh one, and detaching from the window calls stopAnim. Every type other than 0,
 * 1 or 2 draws the neon frame.
 */
package org.evnelia.callerscreen.flashlight.view.flashled;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/** On-screen LED light patterns: stream (0), bloom (1), gradient (2) and neon (3), the ids of camera.Movie. */
public class FlashLedView extends View {

    private static final int[] COLORS = {0xFFFF2D55, 0xFF00E5FF, 0xFFFFEB3B, 0xFF76FF03};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int flashType;
    private float progress;
    private ValueAnimator animator;

    public FlashLedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFlashType(int type) {
        flashType = type;
        invalidate();
    }

    public void startAnim() {
        if (animator != null) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(1200);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stopAnim() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnim();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // Style and alpha are reset on every frame because the paint is shared: case 1 lowers the
        // alpha and the default case switches to STROKE.
        paint.setStyle(Paint.Style.FILL);
        paint.setAlpha(255);
        switch (flashType) {
            case 0: // stream: LEDs round the edges, a lit run travelling round
                float gap = w / 12f;
                // The LEDs are spaced gap apart along the perimeter; with w = 1200 and h = 1800,
                // gap is 100 and count is 60.
                int count = (int) (2 * (w + h) / gap);
                for (int i = 0; i < count; i++) {
                    // The LED's fraction of the way round, minus progress, wrapped into 0–1 (the
                    // +1 keeps it from going negative), lights a quarter of the LEDs as a run that
                    // moves forward; with count 60 and progress 0.5, LEDs 30 to 44 are lit.
                    boolean lit = ((float) i / count - progress + 1f) % 1f < 0.25f;
                    paint.setColor(lit ? COLORS[i % COLORS.length] : 0x33FFFFFF);
                    float p = i * gap;
                    // Distance p is walked clockwise from the top-left corner: along the top, down
                    // the right side, right-to-left along the bottom, then up the left side; with
                    // w = 1200 and h = 1800, p = 1500 lands at (1200, 300).
                    float x = p < w ? p : p < w + h ? w : p < 2 * w + h ? 2 * w + h - p : 0;
                    float y = p < w ? 0 : p < w + h ? p - w : p < 2 * w + h ? h : 2 * (w + h) - p;
                    canvas.drawCircle(x, y, gap / 4, paint);
                }
                break;
            case 1: // bloom: a light that swells from the centre and fades
                paint.setColor(COLORS[1]);
                // The circle fades from opaque to clear as its radius grows to the longer side.
                paint.setAlpha((int) (255 * (1 - progress)));
                canvas.drawCircle(w / 2f, h / 2f, progress * Math.max(w, h), paint);
                break;
            case 2: // gradient: the whole screen runs through the colours
                // The hue sweeps once through 0–360 degrees per cycle at full saturation and
                // value.
                canvas.drawColor(Color.HSVToColor(new float[]{progress * 360f, 1f, 1f}));
                break;
            default: // neon: a frame that flips between two colours
                float stroke = w / 30f;
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(stroke);
                paint.setColor(progress < 0.5f ? COLORS[0] : COLORS[1]);
                // The rectangle is inset by half the stroke so the whole stroke stays inside the
                // view.
                canvas.drawRect(stroke / 2, stroke / 2, w - stroke / 2, h - stroke / 2, paint);
                break;
        }
    }
}
