// Span drawing its text inside a rectangle stroke of the given colour and width.
package com.lorvotix.cplkit.platform;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

public class BorderSpan extends ReplacementSpan {
    /**
     * The stroke colour as an ARGB int.
     */
    final int color;
    /**
     * The stroke width in pixels.
     */
    final int width;

    public BorderSpan(int color, int width) {
        this.color = color;
        this.width = width;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        if (fm != null) {
            // Fills fm with the paint's own metrics, so a line holding the span keeps the height
            // of plain text; fm is null when only the width is asked.
            paint.getFontMetricsInt(fm);
        }
        // The border adds nothing to the width, so half of the stroke falls outside the measured
        // area.
        return Math.round(paint.measureText(text, start, end));
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        canvas.drawText(text, start, end, x, y, paint);
        // A copy, so the caller's paint keeps its fill style and colour for the text that follows.
        Paint stroke = new Paint(paint);
        stroke.setStyle(Paint.Style.STROKE);
        stroke.setColor(color);
        stroke.setStrokeWidth(width);
        // The rectangle spans the whole line, from top to bottom, and is as wide as the unrounded
        // text width.
        canvas.drawRect(x, top, x + paint.measureText(text, start, end), bottom, stroke);
    }
}
