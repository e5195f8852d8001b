package yo.lib.mp.model.location.season;

import java.util.List;

/** The seasons a place can have, by id ("naked" is late autumn). */
public final class SeasonDataResolver {
    public static final List<String> SEASON_IDS = List.of("spring", "summer", "autumn", "winter", "naked");

    private SeasonDataResolver() {
    }
}
