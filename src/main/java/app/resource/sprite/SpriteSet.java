/*
 * Holds one season's sprite regions in an array, handing them out by position and reporting
 * whether that season's id is winter.
 */
package app.resource.sprite;

import rs.lib.mp.display.TextureRegion;

/** The shared sprites of one season, by index. */
public class SpriteSet {
    private final String seasonId;
    private final TextureRegion[] items;

    public SpriteSet(String seasonId, TextureRegion[] items) {
        this.seasonId = seasonId;
        this.items = items;
    }

    public TextureRegion get(int index) {
        return items[index];
    }

    public boolean isWinter() {
        // Calling equals on the literal makes a null season id give false instead of throwing.
        return "winter".equals(seasonId);
    }
}
