package yo.activity;

import rs.lib.mp.Logger;

/** The developer's test action of the main screen's menu; this build holds no tests to run there. */
public class TestController {
    public void open() {
        Logger.info("TestController", "open");
    }
}
