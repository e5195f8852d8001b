package lib.radar.core.api;

import rs.weather.radar.foreca.model.AuthenticationData;
import rs.weather.radar.foreca.model.CapabilitiesData;

/** Hands the radar API a token and the capabilities when the service asks for authentication. */
public interface AuthProvider {
    AuthenticationData getAuthenticationData();

    CapabilitiesData getCapabilitiesData();
}
