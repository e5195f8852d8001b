package lib.radar.core.overlay;

/** The kind of radar the service serves: the US weather service's radar or the global one. */
public enum RadarType {
    NWS_RADAR,
    GLOBAL
}
