package lib.radar.core.api;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import lib.radar.core.config.RadarConfig;
import okhttp3.Request;
import okhttp3.Response;
import rs.lib.mp.net.Network;
import rs.lib.mp.net.ServerSettings;
import rs.weather.radar.foreca.model.CapabilitiesData;
import yo.lib.utils.GsonUtils;

/**
 * The radar service's HTTP API: the capabilities (radar type and time points) of a location
 * category and the tile images of a time point. Calls block, so they run off the main thread.
 * With an auth provider the capabilities come from it and each request carries its token.
 */
public class RadarApi {
    private final String baseUrl;
    private AuthProvider authProvider;

    /** A null address is the radar service under the app's server address setting. */
    public RadarApi(String baseUrl) {
        this.baseUrl = baseUrl != null ? baseUrl : ServerSettings.baseUrl + "/radar";
    }

    public void setAuthProvider(AuthProvider authProvider) {
        this.authProvider = authProvider;
    }

    public CapabilitiesData getCapabilities(String category, int apiVersion) throws IOException {
        if (authProvider != null) {
            return authProvider.getCapabilitiesData();
        }
        String url = baseUrl + "/capabilities?api=" + apiVersion + "&cat=" + category
                + "&network=" + RadarConfig.networkId + "&provider=" + RadarConfig.contentProviderId;
        return GsonUtils.fromJson(new String(get(url), StandardCharsets.UTF_8), CapabilitiesData.class);
    }

    public byte[] getTile(long time, int zoom, int x, int y) throws IOException {
        return get(baseUrl + "/tile/" + time + "/" + zoom + "/" + x + "/" + y + ".png");
    }

    private byte[] get(String url) throws IOException {
        Request.Builder request = new Request.Builder().url(url);
        if (authProvider != null) {
            request.header("Authorization", "Bearer " + authProvider.getAuthenticationData().accessToken);
        }
        try (Response response = Network.client.newCall(request.build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " " + url);
            }
            return response.body().bytes();
        }
    }
}
