package app.lib.host.config;

/** The store the app is distributed through. */
public enum Store {
    PLAY_STORE, BETA, HUAWEI, AMAZON
}
