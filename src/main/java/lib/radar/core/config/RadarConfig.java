package lib.radar.core.config;

/** The radar service's address and the network and content provider that the screen asks for. */
public final class RadarConfig {
    public static String baseUrl;
    public static String networkId;
    public static String contentProviderId;

    private RadarConfig() {
    }

    public static void init(String baseUrl, String networkId, String contentProviderId) {
        RadarConfig.baseUrl = baseUrl;
        RadarConfig.networkId = networkId;
        RadarConfig.contentProviderId = contentProviderId;
    }
}
