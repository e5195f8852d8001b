package yo.host.log;

import lib.core.log.LogWriter;

/** Creates the host's log writer. */
public class LoggerFactory {
    public LogWriter create() {
        return new LogWriter();
    }
}
