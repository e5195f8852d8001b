package lib.core.log;

/** Where the remote log writes; the host creates one at start. */
public class LogWriter {
}
