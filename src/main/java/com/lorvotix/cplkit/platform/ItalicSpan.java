// Span slanting its text by the given amount.
package com.lorvotix.cplkit.platform;

import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class ItalicSpan extends MetricAffectingSpan {
    /**
     * The skew factor; it is negated, so a positive amount leans the text right.
     */
    final float amount;

    public ItalicSpan(float amount) {
        this.amount = amount;
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        paint.setTextSkewX(-amount);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setTextSkewX(-amount);
    }
}
