/*
 * Tells whether a point lies past a polyline by finding the segment whose x range covers the point
 * and comparing its y with the line's height there.
 */
package app.ui.landscape;

import kotlin.jvm.internal.Intrinsics;

import rs.lib.mp.display.Point;

public final class CurveHitTester {
private final Point[] points;

public CurveHitTester(Point[] points) {
Intrinsics.checkNotNullParameter(points, "points");
this.points = points;
}

public final boolean isBelowCurve(Point target) {
Intrinsics.checkNotNullParameter(target, "target");

Point prev = null;

Point[] pointArray = points;
int length = pointArray.length;
int i = 0;
// Points are taken as segments in array order, so the x values need to ascend. With fewer than two
// points no segment exists and the result is false.
while (i < length) {
Point point = pointArray[i];

if (prev != null) {
if (target.x >= prev.x) {
if (target.x <= point.x) {
// curve height at target.x, linearly interpolated between the two points
float dx = target.x - prev.x;
float dy = point.y - prev.y;
float span = point.x - prev.x;
// Example: prev (0,10), point (10,20), target x 4 gives curveY = 10 + 4*10/10 = 14, so a target y
// of 15 returns true.
float curveY = prev.y + ((dx * dy) / span);

if (target.y > curveY) {
return true;
}
}
}
}
i++;
prev = point;
}
return false;
}

public Point[] getPoints() {
return points;
}
}
