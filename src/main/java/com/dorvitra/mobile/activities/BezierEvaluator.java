/*
 * Gives points on a cubic Bezier curve for a property animation. The animator supplies start, end
 * and progress t, and the two control points fixed at construction bend the path between them.
 */
package com.dorvitra.mobile.activities;

import android.animation.TypeEvaluator;
import android.graphics.PointF;

public class BezierEvaluator implements TypeEvaluator<PointF> {

    private PointF controlPoint1, controlPoint2;

    public BezierEvaluator(PointF controlPoint1, PointF controlPoint2) {
        this.controlPoint1 = controlPoint1;
        this.controlPoint2 = controlPoint2;
    }


    @Override
    public PointF evaluate(float t, PointF startValue, PointF endValue) {
        // These are the Bernstein weights: at t=0.5 they are 0.125, 0.375, 0.375 and 0.125, and at
        // t=0 the result is exactly startValue.
        float oneMinusT = 1 - t;
        PointF point = new PointF();
        point.x = oneMinusT * oneMinusT * oneMinusT * (startValue.x)
                + 3 * oneMinusT * oneMinusT * t * (controlPoint1.x)
                + 3 * oneMinusT * t * t * (controlPoint2.x)
                + t * t * t * (endValue.x);

        point.y = oneMinusT * oneMinusT * oneMinusT * (startValue.y)
                + 3 * oneMinusT * oneMinusT * t * (controlPoint1.y)
                + 3 * oneMinusT * t * t * (controlPoint2.y)
                + t * t * t * (endValue.y);
        return point;
    }

}
