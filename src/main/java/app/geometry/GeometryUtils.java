package app.geometry;

public final class GeometryUtils {

    /**
     * Distance from (x1, y1) to the farthest corner of the box spanned by x2..x3 and y2..y3. For
     * example, point (0, 0) with box 1..3 × 1..4 gives 5, the distance to corner (3, 4).
     */
    public static float maxDistance(float x1, float y1, float x2, float y2,
            float x3, float y3) {
        return maxOfFour(
                distance(x1, y1, x2, y2),
                distance(x1, y1, x3, y2),
                distance(x1, y1, x3, y3),
                distance(x1, y1, x2, y3)
        );
    }

    public static float distance(float x1, float y1, float x2, float y2) {
        float dx = x2 - x1;
        float dy = y2 - y1;
        return (float) Math.hypot(dx, dy);
    }

    /**
     * x = 0 gives a and x = 1 gives b. Values outside 0..1 extrapolate.
     */
    public static float lerp(float a, float b, float x) {
        return b * x + a * (1f - x);
    }

    private static float maxOfFour(float d1, float d2, float d3, float d4) {
        float max;
        if (d1 > d2 && d1 > d3 && d1 > d4) { // maximum is the first argument: d1
            max = d1;
        } else if (d2 > d3 && d2 > d4) { // maximum is the second argument: d2
            max = d2;
        } else if (d3 > d4) { // maximum is the third argument: d3
            max = d3;
        } else { // maximum is the fourth argument: d4
            max = d4;
        }
        return max;
    }
}
