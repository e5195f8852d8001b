package rs.lib.mp.time;

/** The timers that the sounds of one sound context share; its members come with their callers. */
public class TimerQueue {
}
