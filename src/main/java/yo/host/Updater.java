package yo.host;

/** Brings what shows the settings outside the app (widgets) up to date after they were saved. */
public class Updater {
    public void update() {
        AppHost.getInstance().getWidgetManager().update();
    }
}
