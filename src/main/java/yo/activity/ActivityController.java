package yo.activity;

import yo.app.App;

/** The main activity's controller for the HUD: it opens the main screen's overflow menu. */
public class ActivityController {
    private final App app;

    public ActivityController(App app) {
        this.app = app;
    }

    public void openMenu() {
        app.fragment.overflowMenuController.open();
    }
}
