package yo.lib.gl.ui.weather;

/** The weather icons: each value is also the level of the weather icon drawable. */
public final class WeatherIcon {
    public static final int UNSUPPORTED = 0;
    public static final int CLEAR = 1;
    public static final int PARTLY_CLOUDY = 2;
    public static final int MOSTLY_CLOUDY = 3;
    public static final int OVERCAST = 4;
    public static final int RAIN = 5;
    public static final int SNOW = 6;
    public static final int CLEAR_NIGHT = 7;
    public static final int PARTLY_CLOUDY_NIGHT = 8;

    private WeatherIcon() {
    }
}
