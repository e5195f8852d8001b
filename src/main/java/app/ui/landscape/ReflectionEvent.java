/*
 * Event subtype that only passes its name to Event and carries no data of its own.
 */
package app.ui.landscape;

import kotlin.jvm.internal.DefaultConstructorMarker;

import rs.lib.mp.event.Event;

public final class ReflectionEvent extends Event {
public static final Companion Companion = new Companion(null);

public ReflectionEvent(String str) {
super(str);
}

public static final class Companion {
private Companion() {
}

public /* synthetic */ Companion(DefaultConstructorMarker marker) {
this();
}
}
}
