package yo.weather.ui.mp.stations;

/** What a list's footer shows: a progress, an error with a retry, or nothing. */
public enum FooterState {
    PROGRESS, ERROR, DEFAULT
}
