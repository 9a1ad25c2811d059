/*
 * Tests whether a point lies inside quadrilateral abcd. It compares the summed areas of the four
 * triangles that the point forms with each edge against the quad's area, taken as two triangles
 * split along diagonal a–c. The float variant truncates every coordinate to int first.
 */
package com.velritia.collage.ui.custom.text;

import android.graphics.Point;
import android.graphics.PointF;

public class QuadHitUtils {

    /**
     * 判断点point是否在四边形abcd内部
     */
    public static boolean isPointInQuad(Point a, Point b, Point c, Point d, Point point) {
        // Equal sums mean the point is inside or on an edge; outside, the four triangles overlap
        // and their sum exceeds the area. Example: square (0,0),(2,0),(2,2),(0,2) and point (1,1)
        // give 1+1+1+1 = 4 = 2+2.
        if (triangleArea(a, b, point) + triangleArea(b, c, point) + triangleArea(c, d, point)
                + triangleArea(d, a, point) == triangleArea(a, b, c) + triangleArea(c, d, a)) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isPointInQuadF(PointF a, PointF b, PointF c, PointF d, PointF point) {

        // Casting truncates toward zero, so 1.9 becomes 1 and the test runs on the integer grid.
        Point p1 = new Point((int)a.x, (int)a.y);
        Point p2 = new Point((int)b.x, (int)b.y);
        Point p3 = new Point((int)c.x, (int)c.y);
        Point p4 = new Point((int)d.x, (int)d.y);
        Point p0 = new Point((int)point.x, (int)point.y);

        if (triangleArea(p1, p2, p0) + triangleArea(p2, p3, p0) + triangleArea(p3, p4, p0)
                + triangleArea(p4, p1, p0) == triangleArea(p1, p2, p3) + triangleArea(p3, p4, p1)) {
            return true;
        } else {
            return false;
        }
    }



    /**
     * 计算三角形面积
     */
    private static double triangleArea(Point a, Point b, Point c) {
        // Shoelace formula; Math.abs drops the sign, so vertex winding order does not matter.
        return Math.abs((a.x * b.y + b.x * c.y + c.x * a.y - b.x * a.y - c.x * b.y - a.x
                * c.y) / 2.0D);
    }
}
