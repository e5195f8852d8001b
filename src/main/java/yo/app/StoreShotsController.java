package yo.app;

import rs.lib.mp.Logger;

/** The internal builds' store screenshot session of the main screen; the frames are the renderer's, which draws nothing here. */
public class StoreShotsController {
    public void start() {
        Logger.info("StoreShotsController", "store shots started");
    }
}
