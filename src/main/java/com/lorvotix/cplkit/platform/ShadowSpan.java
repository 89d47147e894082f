// Span giving its text a shadow of the given colour.
package com.lorvotix.cplkit.platform;

import android.text.TextPaint;
import android.text.style.CharacterStyle;

public class ShadowSpan extends CharacterStyle {
    /**
     * The shadow colour as an ARGB int.
     */
    final int color;

    public ShadowSpan(int color) {
        this.color = color;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        // Radius 2 pixels, offset 1 pixel right and 1 down; only drawing changes, so the text
        // keeps its size.
        paint.setShadowLayer(2f, 1f, 1f, color);
    }
}
