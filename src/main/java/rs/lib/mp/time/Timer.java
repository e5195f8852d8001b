package rs.lib.mp.time;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;

/**
 * Ticks every {@code delay} ms on the thread that started it (the main thread where that thread has
 * no looper), {@code repeatCount} times, or without end when the count is 0. Ticks after
 * the last stop the timer; {@link #reset()} sets the count back to 0.
 */
public class Timer {
    public final Signal<Event> onTick = new Signal<>();
    private long delay;
    private final int repeatCount;
    private int currentCount;
    private long lastTickTime;
    private long deltaMs;
    private boolean running;
    private Handler handler;
    private final Runnable tickRunnable = this::tick;

    public Timer(long delay, int repeatCount) {
        this.delay = delay;
        this.repeatCount = repeatCount;
    }

    public Timer(long delay) {
        this(delay, 0);
    }

    public long getDelay() {
        return delay;
    }

    public void setDelay(long delay) {
        this.delay = delay;
        if (running) {
            schedule();
        }
    }

    public int getCurrentCount() {
        return currentCount;
    }

    public boolean isRunning() {
        return running;
    }

    /** The time between the last tick and the one before it (or the start), ms. */
    public long getDeltaMs() {
        return deltaMs;
    }

    public void start() {
        if (running) {
            return;
        }
        running = true;
        lastTickTime = SystemClock.uptimeMillis();
        schedule();
    }

    public void stop() {
        running = false;
        if (handler != null) {
            handler.removeCallbacks(tickRunnable);
        }
    }

    public void reset() {
        stop();
        currentCount = 0;
    }

    private void schedule() {
        if (handler == null) {
            Looper looper = Looper.myLooper();
            handler = new Handler(looper != null ? looper : Looper.getMainLooper());
        }
        handler.removeCallbacks(tickRunnable);
        handler.postDelayed(tickRunnable, delay);
    }

    private void tick() {
        if (!running) {
            return;
        }
        currentCount++;
        long now = SystemClock.uptimeMillis();
        deltaMs = now - lastTickTime;
        lastTickTime = now;
        boolean last = repeatCount > 0 && currentCount >= repeatCount;
        if (last) {
            running = false;
        } else {
            schedule();
        }
        onTick.dispatch(new Event("tick"));
    }
}
