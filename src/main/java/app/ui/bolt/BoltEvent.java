package app.ui.bolt;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import rs.lib.mp.event.Event;

/**
 * Event that carries the Bolt it concerns. Both name and bolt are checked for null.
 */
public final class BoltEvent extends Event {
public static final Companion Companion = new Companion(null);
private final Bolt bolt;

public final Bolt getBolt() {
return this.bolt;
}

public BoltEvent(String name, Bolt bolt) {
super(name);
Intrinsics.checkNotNullParameter(name, "name");
Intrinsics.checkNotNullParameter(bolt, "bolt");
this.bolt = bolt;
}

public static final class Companion {
private Companion() {
}

public /* synthetic */ Companion(DefaultConstructorMarker marker) {
this();
}
}
}
