package rs.lib.mp.units;

import java.util.Locale;

/** The unit system values are shown in: "us" in the United States, "metric" elsewhere. */
public final class UnitManager {
    private static String unitSystem;

    private UnitManager() {
    }

    public static String getDefaultUnitSystem() {
        return "US".equals(Locale.getDefault().getCountry()) ? "us" : "metric";
    }

    public static void setUnitSystem(String value) {
        unitSystem = value;
    }

    /** The system that was set, else the default. */
    public static String getUnitSystem() {
        return unitSystem != null ? unitSystem : getDefaultUnitSystem();
    }
}
