/*
 * Inflates its own layout into this LinearLayout. Once the first layout pass has sized the view,
 * it records the height and width and slides the view down by its own height, away from its
 * laid-out position.
 */
package com.zaltelin.newfut17Simulatordraft.customViews;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.zaltelin.newfut17Simulatordraft.R;

public class SubAndResScrollView extends LinearLayout{

    View content;
    Integer viewHeight;
    Integer  viewWidth;

    public SubAndResScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.sub_reserve_scrollview, this);
        content = this;

        ViewTreeObserver vto = content.getViewTreeObserver();
        // The listener is added only while the tree observer is still usable.
        if (vto.isAlive()) {
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself, so measuring and sliding happen only after the
                    // first layout. Without this, every later layout would push the view down
                    // again. Below API 16 the older method name is used.
                    if (Build.VERSION.SDK_INT >= 16) {
                        content.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        content.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }

                    viewHeight = content.getHeight();
                    viewWidth = content.getWidth();
                    // This is a relative move, so the view ends one full height below where it was
                    // laid out.
                    content.animate().translationYBy(viewHeight).start();
                }
            });
        }
    }

    /**
     * Returns the height recorded at the first layout, which is also the distance the view was
     * slid down.
     */
    public int getViewHeight(){
        return viewHeight;
    };

    /**
     * Returns the width recorded at the same first layout callback as the height.
     */
    public int getViewWidth(){
        return viewWidth;
    };
}
