package app.lib.host.config;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import app.host.core.settings.SettingsContract;
import core.base.main.model.LocationSource;
import yo.host.AppStats;
import yo.host.config.RemoteConfig;
import yo.lib.model.repository.Options;
import yo.lib.mp.model.location.LocationInfo;
import yo.lib.mp.model.location.LocationManager;

/**
 * The app's settings that the host sets at start: edition, store, remote config, stats, the
 * options store and the licence manager.
 */
public class SettingsHolder implements SettingsContract {
    public static final SettingsHolder instance = new SettingsHolder();
    public static Edition edition;
    public static Store store;
    public static final LandscapeRepository landscapeRepository = new LandscapeRepository();
    public static AppStats appStats;
    public static AppStats appStatsTracker;
    public static RemoteConfig remoteConfig;
    public static Options optionsStore;
    private final LicenseManager licenseManager = new LicenseManager();

    public LicenseManager getLicenseManager() {
        return licenseManager;
    }

    /** Every store but Huawei's sells through the Play billing service. */
    public static boolean isBillingSupported() {
        return store != Store.HUAWEI;
    }

    /** Called once the model has started: the infos of the landscapes built into the app are loaded. */
    public static void init() {
        if (landscapeRepository.loadNativeLandscapeInfos != null) {
            landscapeRepository.loadNativeLandscapeInfos.invoke();
        }
    }

    /** The landscape repository's hooks. */
    public static class LandscapeRepository {
        public Function0<Unit> loadNativeLandscapeInfos;
    }

    /** The settings as the screens read them. */
    public SettingsContract get() {
        return this;
    }

    @Override
    public boolean isFullVersion() {
        return licenseManager.isUnlocked();
    }

    /** Whether the map shows night markers for stations at night. */
    public static boolean nightStyleEnabled = true;
    public static final Companion Companion = new Companion();

    /** The holder's settings, as Kotlin-style callers reach them. */
    public static final class Companion {
        private final Settings settings = new Settings();
        private final app.landscape.LandscapeResolver landscapeResolver = new app.landscape.LandscapeResolver();
        private final rs.lib.mp.event.ObservableValue<Boolean> photoLandscapeMade = new rs.lib.mp.event.ObservableValue<>(false);

        public Settings getSettings() {
            return settings;
        }

        public LicenseManager getLicenseManager() {
            return instance.getLicenseManager();
        }

        public app.landscape.LandscapeResolver getLandscapeResolver() {
            return landscapeResolver;
        }

        public yo.lib.mp.model.location.LocationManager getLocationManager() {
            return yo.host.AppHost.getInstance().getModel().getLocationManager();
        }

        /** The user has made a landscape of a photo. */
        public rs.lib.mp.event.ObservableValue<Boolean> getPhotoLandscapeMade() {
            return photoLandscapeMade;
        }
    }

    public static final SettingsHolder INSTANCE = instance;

    public LicenseManager getSubscriptionManager() {
        return licenseManager;
    }

    public Settings getSettings() {
        return Companion.getSettings();
    }

    /** The home location's entry ("#home"): it says whether the home follows the device's position. */
    public static final LocationInfo locationInfo = new LocationInfo(LocationManager.HOME_ID, null);
    /** The user's choices around locations, kept in the options. */
    public static final LocationSource locationSource = new LocationSource();

    /** The app asks for no rating. */
    public static boolean isRateHidden;

    /** The companion's landscape resolver, for Kotlin callers (which reach the nested class by that name). */
    public static app.landscape.LandscapeResolver getLandscapeResolver() {
        return Companion.getLandscapeResolver();
    }
}
