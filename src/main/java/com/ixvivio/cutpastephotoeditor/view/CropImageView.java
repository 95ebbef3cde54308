/*
 * Draws the picture and a red polyline through the traced points, which live in a static list
 * shared with CropImageActivity. A touch down starts a new outline, each move appends a point, and
 * every event triggers a redraw; the drawn line is not closed back to its start.
 */
package com.ixvivio.cutpastephotoeditor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixvivio.cutpastephotoeditor.Activity.CropImageActivity;

import java.util.ArrayList;

/**
 * Shows CropImageActivity.glidebitmap unscaled at the top-left corner, so a touch point is a pixel
 * of that bitmap, and collects the outline the finger traces over it.
 */
public class CropImageView extends View {

    /**
     * Static, so it outlives the view; CropImageActivity checks its size in click and clears it in
     * onCreate.
     */
    public static ArrayList<PointF> points = new ArrayList<PointF>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.RED);
        paint.setStrokeWidth(5);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (CropImageActivity.glidebitmap != null) {
            canvas.drawBitmap(CropImageActivity.glidebitmap, 0, 0, null);
        }
        // Rebuilt from the list each frame: the first point is a moveTo and every later one a
        // lineTo, so four points make three segments.
        path.reset();
        for (int i = 0; i < points.size(); i++) {
            if (i == 0) {
                path.moveTo(points.get(i).x, points.get(i).y);
            } else {
                path.lineTo(points.get(i).x, points.get(i).y);
            }
        }
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                points.clear();
                points.add(new PointF(event.getX(), event.getY()));
                break;
            case MotionEvent.ACTION_MOVE:
                points.add(new PointF(event.getX(), event.getY()));
                break;
        }
        invalidate();
        // Returning true keeps the rest of the gesture coming to this view; ACTION_UP adds no
        // point.
        return true;
    }
}
