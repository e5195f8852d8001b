package rs.weather.radar.foreca.model;

/** The radar service's capabilities (read with Gson): its radar type, time points and live index. */
public class CapabilitiesData {
    public String type;
    public long[] times;
    public int live;
}
