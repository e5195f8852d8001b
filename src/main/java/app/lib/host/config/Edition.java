package app.lib.host.config;

/** The edition the app is built as. */
public enum Edition {
    UNLIMITED
}
