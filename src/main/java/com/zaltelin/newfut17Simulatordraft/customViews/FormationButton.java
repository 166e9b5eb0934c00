package com.zaltelin.newfut17Simulatordraft.customViews;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The squad builder's formation button: a label tinted while pressed.
 */
public class FormationButton extends AutoResizeTextView {

    public FormationButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Takes a colour resource id, not a colour.
     */
    public void setTint(int colorResId) {
        setTextColor(getResources().getColor(colorResId));
    }
}
