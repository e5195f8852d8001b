package lib.radar.core.overlay;

/** Finds a location category by its id; an unknown id is a location outside the United States. */
public final class LocationCategories {
    private LocationCategories() {
    }

    public static LocationCategory fromId(String id) {
        for (LocationCategory category : LocationCategory.values()) {
            if (category.getId().equals(id)) {
                return category;
            }
        }
        return LocationCategory.WORLD;
    }
}
