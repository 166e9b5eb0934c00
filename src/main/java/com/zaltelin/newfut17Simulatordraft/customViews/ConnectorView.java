/*
 * Draws a straight line, 8 pixels wide and in the given colour, between two other views. The end
 * points are worked out again from the views' current positions and sizes on every draw, so the
 * line follows them when they move.
 */
package com.zaltelin.newfut17Simulatordraft.customViews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

public class ConnectorView extends View {

    Paint paint = new Paint();
    View startView, endView;

    public ConnectorView(Context context, View linkFrom, View linkTo, int color) {
        super(context);
        paint.setColor(color);
        paint.setStrokeWidth(8);
        this.startView = linkFrom;
        this.endView = linkTo;
    }

    @SuppressLint("NewApi")
    @Override
    public void onDraw(Canvas canvas) {
        // The horizontal centre is the left edge plus half the width. For example, x 100 and width
        // 60 give 130. The integer division drops any half pixel from an odd width.
        float downPlayerX = startView.getX() + startView.getWidth()/2 ;
        float upPlayerX = endView.getX() + endView.getWidth()/2;

        float downPlayerY1 = startView.getY();
        float downPlayerY2 = downPlayerY1 + startView.getHeight();
        float upPlayerY1 = endView.getY();
        float upPlayerY2 = upPlayerY1 + endView.getHeight();

        // The line joins the bottom-centre points of both views
        canvas.drawLine(downPlayerX, downPlayerY2, upPlayerX, upPlayerY2, paint);
    }

    public View getStartView() {
        return startView;
    }

    public View getEndView() {
        return endView;
    }
}
