/*
 * Runs a timed start, peak and end sequence for one bolt on a single Timer, whose tick listener
 * advances the state field and rearms the timer between phases. reset() must be called first: it
 * sets state 0, hooks the listener to the timer and starts it. The first tick fires the start
 * listener and waits delay. The second fires the peak listener and, if text is set, waits
 * duration. The third plays the text through the effect player and ends. finish(), reached at the
 * end or through complete(), stops the timer, unhooks the listener and fires the end listener.
 */
package app.ui.bolt;

import kotlin.jvm.internal.DefaultConstructorMarker;

import rs.lib.mp.effect.EffectPlayer;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.time.Timer;

public final class Bolt {
/**
 * Shared counter behind the labels, so bolts built one after another get "1", "2", "3" and so on.
 */
private static long nextId = 1;
private final String label;

/**
 * Only the tick listener and reset() change this, and isPlaying() reads it.
 */
private int state;
public float strength;
private float offset;
private String text;
private EffectPlayer effect;
private float value;
private final long duration;
private final long delay;
/**
 * One timer serves every phase; its delay is swapped to delay and then duration as the state
 * advances.
 */
private final Timer timer;
private final EventListener<Event> listener;

private Listener endListener;
private Listener startListener;
private Listener peakListener;
private final float startX;

public static final Companion Companion = new Companion(null);

public final String getText() {
return text;
}

public final EffectPlayer getEffect() {
return effect;
}

public final float getValue() {
return value;
}

public final String getLabel() {
return label;
}

public Bolt(float startX, long timerInterval, long delay, long duration) {
super();
this.startX = startX;
this.delay = delay;
this.duration = duration;
timer = new Timer(timerInterval, 1);
label = String.valueOf(nextId++);
// state 0: waiting for the start, 2: started, 3: peak reached, 4: done
listener = new EventListener<Event>() {
@Override
public final void onEvent(Event it) {
String text = Bolt.this.getText();
int state = Bolt.stateOf(Bolt.this);
// Dispatches on the state read before any change, so each tick moves exactly one step forward.
if (state != 0) {
if (state != 2) {
if (state == 3) {
Bolt.setStateOf(Bolt.this, 4);
EffectPlayer effect = Bolt.this.getEffect();
if (effect != null) {
// Only reached when an effect player is set; playing it needs text, so a missing text here throws
// rather than playing nothing.
if (text == null) {
throw new IllegalStateException("Required value was null.".toString());
}

effect.play(text, Bolt.this.getValue(), Bolt.this.getOffset(), 0);
}
Bolt.finishBolt(Bolt.this);
}
}
else {
Bolt.setStateOf(Bolt.this, 3);
Listener next = Bolt.this.getPeakListener();
if (next != null) {
next.onBolt(Bolt.this);
}

// Without text there is no effect phase, so the bolt ends right after the peak instead of waiting
// duration.
if (text == null) {
Bolt.finishBolt(Bolt.this);
return;
}
// The delay is set before reset and start so that the next tick is measured from now with the new
// length.
Bolt.timerOf(Bolt.this).setDelay(Bolt.durationOf(Bolt.this));
Bolt.timerOf(Bolt.this).reset();
Bolt.timerOf(Bolt.this).start();
}
}
else {
Bolt.setStateOf(Bolt.this, 2);
Listener next = Bolt.this.getStartListener();
if (next != null) {
next.onBolt(Bolt.this);
}
Bolt.timerOf(Bolt.this).setDelay(Bolt.delayOf(Bolt.this));
Bolt.timerOf(Bolt.this).reset();
Bolt.timerOf(Bolt.this).start();
}
}
};
}

public final Listener getStartListener() {
return startListener;
}

public final float getStartX() {
return startX;
}

public final float getOffset() {
return offset;
}

private final void finish() {
timer.stop();
timer.onTick.remove(listener);

// Ending early between start and peak still fires the peak listener, so listeners see a peak
// before the end; ending from state 0 fires only the end listener.
if (state == 2) {
Listener peak = this.peakListener;
if (peak != null) {
peak.onBolt(this);
}
}
Listener end = this.endListener;
if (end != null) {
end.onBolt(this);
}
}

/**
 * Ends the sequence at once from outside, through the same path as a natural end.
 */
public final void complete() {
finish();
}

/**
 * True only between the start tick and the peak tick.
 */
public final boolean isPlaying() {
return state == 2;
}

public final void setStartListener(Listener listener) {
startListener = listener;
}

public final Listener getPeakListener() {
return peakListener;
}

public final void setPeakListener(Listener listener) {
peakListener = listener;
}

public final void setEndListener(Listener listener) {
endListener = listener;
}

public final void setOffset(float offset) {
this.offset = offset;
}

public final void setText(String text) {
this.text = text;
}

public final void setEffect(EffectPlayer player) {
effect = player;
}

public final void setValue(float value) {
this.value = value;
}

/**
 * Starts a run; nothing ticks until this is called, because the constructor neither adds the
 * listener nor starts the timer.
 */
public final void reset() {
state = 0;
timer.onTick.add(listener);
timer.start();
}

public static final class Companion {
private Companion() {
}

public /* synthetic */ Companion(DefaultConstructorMarker marker) {
this();
}
}

/**
 * Callback shared by the start, peak and end hooks; each receives the bolt that fired it.
 */
public static abstract class Listener {
public abstract void onBolt(Bolt bolt);
}

/**
 * Static accessors through which the anonymous tick listener reads and changes the private fields.
 */
public static final void finishBolt(Bolt $this) {
$this.finish();
}

public static final long delayOf(Bolt $this) {
return $this.delay;
}

public static final long durationOf(Bolt $this) {
return $this.duration;
}

public static final int stateOf(Bolt $this) {
return $this.state;
}

public static final Timer timerOf(Bolt $this) {
return $this.timer;
}

public static final void setStateOf(Bolt $this, int state) {
$this.state = state;
}

}
