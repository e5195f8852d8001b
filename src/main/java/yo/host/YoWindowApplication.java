package yo.host;

import android.app.Application;
import android.content.res.Configuration;

import rs.lib.mp.net.ServerSettings;
import server.CommentsHandler;
import server.ConfigHandler;
import server.LandscapeDataHandler;
import server.LocalServer;
import server.LocationHandler;
import server.RadarHandler;
import server.ShowcaseHandler;
import server.StationsHandler;

/**
 * The app's Application: starts the host and forwards configuration changes to it. With no
 * server address configured it starts the local server stand-in and points the setting at it.
 */
public class YoWindowApplication extends Application implements androidx.work.Configuration.Provider {
    @Override
    public void onCreate() {
        super.onCreate();
        if (ServerSettings.baseUrl == null) {
            LocalServer.register("/config/", new ConfigHandler());
            LocalServer.register("/radar/", new RadarHandler());
            LocalServer.register("/location/", new LocationHandler());
            LocalServer.register("/script", new StationsHandler());
            LocalServer.register("/showcase/", new ShowcaseHandler());
            LocalServer.register("/landscape/", new LandscapeDataHandler());
            LocalServer.register("/comments/", new CommentsHandler());
            ServerSettings.baseUrl = LocalServer.start();
        }
        AppHost.start(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AppHost.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public androidx.work.Configuration getWorkManagerConfiguration() {
        return new androidx.work.Configuration.Builder().build();
    }
}
