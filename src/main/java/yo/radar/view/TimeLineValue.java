package yo.radar.view;

/** A labelled mark of the time line: its label, whether it is marked, its time and its place (0..1). */
public class TimeLineValue {
    public final String label;
    public final boolean isForecast;
    public final long time;
    public final float fraction;

    public TimeLineValue(String label, boolean isForecast, long time, float fraction) {
        this.label = label;
        this.isForecast = isForecast;
        this.time = time;
        this.fraction = fraction;
    }
}
