package rs.weather.radar.foreca.model;

/** An access token of the radar service, valid for expiresIn seconds from timestamp (ms). */
public class AuthenticationData {
    public String accessToken;
    public long expiresIn;
    public long timestamp;
}
