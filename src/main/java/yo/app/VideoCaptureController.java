package yo.app;

import rs.lib.mp.Logger;

/** The internal builds' video capture of the main screen; the frames are the renderer's, which draws nothing here. */
public class VideoCaptureController {
    public void start() {
        Logger.info("VideoCaptureController", "video capture started");
    }
}
