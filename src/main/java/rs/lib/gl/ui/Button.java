package rs.lib.gl.ui;

import rs.lib.mp.display.DisplayObjectContainer;
import rs.lib.mp.display.Sprite;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;

/** A HUD button showing an icon; a click on it (see Stage's touch handling) dispatches onClick. */
public class Button extends DisplayObjectContainer {
    public final Signal<Event> onClick = new Signal<>();
    private Sprite icon;
    private Object hudReadConflict;

    /** Makes the button take clicks. */
    public void init() {
        setInteractive(true);
    }

    public void setIcon(Sprite icon) {
        if (this.icon != null) {
            removeChild(this.icon);
        }
        this.icon = icon;
        addChild(icon);
    }

    /** Keeps the screen's HUD read-conflict guard that this button shares. */
    public void setHudReadConflict(Object hudReadConflict) {
        this.hudReadConflict = hudReadConflict;
    }

    @Override
    protected void doClick() {
        onClick.dispatch(new Event("click"));
    }
}
