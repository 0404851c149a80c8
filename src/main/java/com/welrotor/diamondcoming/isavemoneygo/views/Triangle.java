/*
 * Fills a triangle whose side length equals the view height, pointing in a configurable direction.
 * The attribute constructor reads the colour, an alignment word, an offset and a direction code.
 * On each draw, onDraw picks the first vertex's x from the alignment and offset, and buildTriangle
 * derives the other two vertices from it.
 */
package com.welrotor.diamondcoming.isavemoneygo.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.welrotor.diamondcoming.isavemoneygo.R;

/**
 * Draws a filled triangle pointing in a configurable direction.
 */
public class Triangle extends View {

    Paint fillPaint;
    Path path;
    /**
     * The one-argument constructor, or a direction code outside 1 to 4, leaves this null, and
     * buildTriangle then returns an empty path, so nothing is drawn.
     */
    Direction direction;
    int viewHeight, color, viewWidth;
    String alignment;
    float offset;

    public Triangle(Context context) {
        super(context);
        initPaint(context);
    }

    public Triangle(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.Triangle,
                0, 0);
        try {
            // The colour is read before initPaint runs because the paint copies it. Its default of
            // 0 is fully transparent.
            color = a.getInteger(3, 0x000000);
            alignment = a.getString(1);
            offset = a.getDimension(2, 0);
            // A missing direction attribute defaults to code 1, which is NORTH.
            switch (a.getInteger(0, 1)) {
                case 1:
                    direction = Direction.NORTH;
                    break;
                case 2:
                    direction = Direction.SOUTH;
                    break;
                case 3:
                    direction = Direction.EAST;
                    break;
                case 4:
                    direction = Direction.WEST;
                    break;
                default:
            }
            Log.v("ValueSetted", color + " " + alignment + " " + offset);
        } finally {
            a.recycle();
        }
        initPaint(context);
    }

    private void initPaint(Context context) {
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(color);
    }

    /**
     * The given point is the first vertex, the second lies length along the base, and the apex is
     * offset by length at the base's midpoint. For NORTH with height 50 and x 10, the vertices are
     * (10,50), (60,50) and (35,0). A filled path closes its last edge implicitly.
     */
    private Path buildTriangle(Point point, int length, Direction direction) {
        Log.i("Sample", "inside getEqui");
        Point point1_draw = null, point2_draw = null;

        if (direction == Direction.NORTH) {
            // For NORTH, this overwrites the caller's point so the base sits on the bottom edge.
            point.y = viewHeight;
            point1_draw = new Point(point.x + length, point.y);
            point2_draw = new Point(point.x + length / 2, point.y - length);
        } else if (direction == Direction.SOUTH) {
            point1_draw = new Point(point.x + length, point.y);
            point2_draw = new Point(point.x + length / 2, point.y + length);
        } else if (direction == Direction.EAST) {
            point1_draw = new Point(point.x, point.y + length);
            point2_draw = new Point(point.x - length, point.y + length / 2);
        } else if (direction == Direction.WEST) {
            point1_draw = new Point(point.x, point.y + length);
            point2_draw = new Point(point.x + length, point.y + length / 2);
        }
        if (point1_draw == null) {
            return new Path();
        }

        // store points in path
        Path path = new Path();
        path.moveTo(point.x, point.y);
        path.lineTo(point1_draw.x, point1_draw.y);
        path.lineTo(point2_draw.x, point2_draw.y);

        return path;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Log.i("Sample", "inside ondraw");
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        Log.v("ValueSetted", "dim: " + viewWidth + " / " + viewHeight);
        int valueToSet = 0;
        Point pointToDraw = new Point();
        // left uses x = offset, right uses x = width − offset, and center uses x = width/2 +
        // offset. Any other or null alignment leaves x at 0.
        if ("left".equals(alignment)) {
            valueToSet = 0;
            valueToSet = valueToSet + (Math.round(offset));
            pointToDraw.x = valueToSet;
        } else if ("right".equals(alignment)) {
            valueToSet = viewWidth;
            valueToSet = valueToSet - (Math.round(offset));
            pointToDraw.x = valueToSet;
        } else if ("center".equals(alignment)) {
            valueToSet = viewWidth / 2;
            valueToSet = valueToSet + (Math.round(offset));
            pointToDraw.x = valueToSet;
        }
        Log.v("ValueSetted", "Value: " + valueToSet);
        pointToDraw.y = 0;
        // The height is passed as the side length, so the triangle scales with the view's height.
        path = buildTriangle(pointToDraw, viewHeight, direction);
        canvas.drawPath(path, fillPaint);
    }

    public enum Direction {
        NORTH, SOUTH, EAST, WEST;
    }
}
