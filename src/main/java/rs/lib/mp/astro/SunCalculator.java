package rs.lib.mp.astro;

/**
 * The sun's position at a time (UTC milliseconds) over a place, from the sun's mean orbit (good to
 * a fraction of a degree).
 */
public class SunCalculator {
    private long time;

    public void setTime(long time) {
        this.time = time;
    }

    public SunPosition getSunPosition(EarthPosition position) {
        double d = time / 86400000.0 - 10957.5;
        double g = Math.toRadians(357.529 + 0.98560028 * d);
        double q = 280.459 + 0.98564736 * d;
        double l = Math.toRadians(q + 1.915 * Math.sin(g) + 0.020 * Math.sin(2 * g));
        double e = Math.toRadians(23.439 - 0.00000036 * d);
        double rightAscension = Math.atan2(Math.cos(e) * Math.sin(l), Math.cos(l));
        double declination = Math.asin(Math.sin(e) * Math.sin(l));
        double siderealDegrees = 280.46061837 + 360.98564736629 * d + position.longitude;
        double hourAngle = Math.toRadians(siderealDegrees) - rightAscension;
        double latitude = Math.toRadians(position.latitude);
        double sinElevation = Math.sin(latitude) * Math.sin(declination) + Math.cos(latitude) * Math.cos(declination) * Math.cos(hourAngle);
        return new SunPosition(Math.toDegrees(Math.asin(sinElevation)));
    }
}
