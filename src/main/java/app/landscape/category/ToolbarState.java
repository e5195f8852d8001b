package app.landscape.category;

/** The organizer's speed dial: shown, opened, and which of its actions it offers, in which colours. */
public final class ToolbarState {
    public boolean visible;
    public boolean expanded;
    public boolean cameraVisible;
    public boolean photoVisible;
    public boolean browseVisible;
    public int cameraColor;
    public int photoColor;
}
