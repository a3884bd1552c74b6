/*
 * An image view that clips its drawing to a circle centred in the view, with a radius of half the
 * shorter side. For a 200x100 view, that is a circle of radius 50 at (100, 50), and the corners
 * stay undrawn.
 */
package com.jaldedex.uimodule.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView drawn inside the largest circle its bounds hold.
 */
public class CircleImgView extends AppCompatImageView {

    private final Path mClipPath = new Path();

    public CircleImgView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path object is reused across draws, so it is cleared first; otherwise circles from
        // earlier sizes would pile up.
        mClipPath.reset();
        mClipPath.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        // Clipping before super.onDraw keeps the image drawing inside the circle.
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
    }
}
