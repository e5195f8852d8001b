/*
 * Checks which side of a polyline a point lies on. Below means a greater y than the curve at that
 * x.
 */
package app.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.ui.landscape.CurveHitTester;
import org.junit.Test;
import rs.lib.mp.display.Point;

public class CurveHitTesterTest {
    @Test
    public void pointBelowAboveAndOffTheCurve() {
        CurveHitTester curve = new CurveHitTester(new Point[]{new Point(0, 10), new Point(10, 30), new Point(20, 0)});
        // At x = 5 the curve between (0, 10) and (10, 30) is at 20, so y 21 is below it and y 19
        // is not.
        assertTrue(curve.isBelowCurve(new Point(5, 21)));
        assertFalse(curve.isBelowCurve(new Point(5, 19)));
        assertTrue(curve.isBelowCurve(new Point(15, 16)));
        // Past the last x, and a one-point curve, always give false.
        assertFalse(curve.isBelowCurve(new Point(25, 100)));
        assertFalse(new CurveHitTester(new Point[]{new Point(0, 0)}).isBelowCurve(new Point(0, 5)));
    }
}
