package app.landscape.category;

/** How the card names the place a landscape is shown for. */
public final class LocationInfo {
    public boolean hasCustomName;
    public String name;
}
