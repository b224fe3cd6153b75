/*
 * Draws each item as centre-aligned text wrapped to the cell width. One shared TextPaint has its
 * size and alpha set for each item before a StaticLayout is built.
 */
package com.garletia.zzzz.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;

/** A ScrollPickerView of texts, which may be several lines; the centred one is larger and brighter. */
public class StringScrollPicker extends ScrollPickerView<CharSequence> {
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    public StringScrollPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    @Override
    protected void drawItem(Canvas canvas, CharSequence item, float cx, float cy, float itemWidth, boolean centred) {
        float density = getResources().getDisplayMetrics().density;
        // Sizes are in dp: 22 on a density-2 screen is 44 px.
        paint.setTextSize((centred ? 22 : 15) * density);
        // 140 of 255 is about 55% opacity.
        paint.setAlpha(centred ? 255 : 140);
        // A new layout is built for each item on each frame; wrapping at the cell width keeps long
        // text out of the neighbouring cells.
        StaticLayout layout = new StaticLayout(item, paint, (int) itemWidth, Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
        canvas.save();
        // Moves the origin to the cell's left edge and up by half the text height, so the block is
        // centred on cy; save and restore undo this for the next item.
        canvas.translate(cx - itemWidth / 2f, cy - layout.getHeight() / 2f);
        layout.draw(canvas);
        canvas.restore();
    }
}
