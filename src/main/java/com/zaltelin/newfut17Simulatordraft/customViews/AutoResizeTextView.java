/*
 * Fits the text each time the view is laid out or its text changes. It always starts again from
 * the layout's size, so text can grow back after shrinking.
 */
package com.zaltelin.newfut17Simulatordraft.customViews;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A one-line TextView whose text shrinks, from the size the layout gives it, until it fits the
 * view's width and height.
 */
public class AutoResizeTextView extends TextView {

    /**
     * The layout's text size in pixels, read once in the constructor as the upper limit.
     */
    float maxTextSize;

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = getTextSize();
        setMaxLines(1);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        fitText();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // The superclass constructor can set text before maxTextSize is assigned, and while it is
        // still 0 the fit is skipped.
        if (maxTextSize > 0) {
            fitText();
        }
    }

    private void fitText() {
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int height = getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();
        // Before the first layout the size is unknown. onLayout calls this again once it is known.
        if (width <= 0 || height <= 0) {
            return;
        }
        TextPaint paint = new TextPaint(getPaint());
        float size = maxTextSize;
        paint.setTextSize(size);
        // Steps down one pixel at a time until both the text width and the line height fit. It
        // stops at 6 even if the text still does not fit.
        while (size > 6 && (paint.measureText(getText().toString()) > width || paint.getFontSpacing() > height)) {
            size--;
            paint.setTextSize(size);
        }
        // Sets the size only when it has changed, since setting it asks for another layout.
        if (size != getTextSize()) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
