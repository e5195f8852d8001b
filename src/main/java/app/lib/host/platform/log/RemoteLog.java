package app.lib.host.platform.log;

import lib.core.log.LogWriter;

/** The log that problem reports carry; the host hands it its writer. */
public final class RemoteLog {
    public static LogWriter writer;

    private RemoteLog() {
    }
}
