package yo.lib.gl.effects.water.real;

import java.io.File;

import app.ui.context.LandscapeContext;
import app.ui.context.LandscapeState;
import lib.common.net.DownloadTask;
import lib.core.LibContext;
import media.sound.player.LoopingSoundPlayer;
import rs.lib.mp.RsError;
import rs.lib.mp.event.DataEvent;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.net.ServerSettings;
import rs.lib.mp.task.Task;

/**
 * The surf of the ocean: its sound (downloaded from the landscape data server) loops while the
 * landscape plays, louder as the wind makes waves: from 0.2 in calm to 1.
 */
public class OceanSoundController {
    public static final Companion Companion = new Companion();
    static final String SOUND_FILE = "surf_loop.ogg";
    private final LandscapeContext context;
    private final LoopingSoundPlayer player;
    private final EventListener<Event> onState = e -> update((LandscapeState) ((DataEvent) e).data);

    OceanSoundController(LandscapeContext context, File sound) {
        this.context = context;
        player = new LoopingSoundPlayer(context.soundManager, sound.getPath());
        context.events.add(onState);
    }

    private void update(LandscapeState state) {
        player.setVolume(0.2f + 0.8f * WaterLayer.Companion.normalizeWindSpeed(Math.abs(context.getWindSpeed())));
        player.setPlay(!state.isPaused);
    }

    public void dispose() {
        context.events.remove(onState);
        player.dispose();
    }

    public static final class Companion {
        private Companion() {
        }

        /** Downloads the surf sound into the ocean landscape's data folder. */
        public DownloadTask createDownloadTask() {
            File dir = new File(LibContext.getInstance().getContext().getFilesDir(), "appdata/landscape/ocean");
            return new DownloadTask(ServerSettings.baseUrl + "/landscape/ocean/" + SOUND_FILE, dir);
        }
    }

    /** Makes the controller of a downloaded sound; fails without the file or without sound output. */
    public static class LoadTask extends Task {
        private final LandscapeContext context;
        private final File sound;
        private OceanSoundController soundController;

        public LoadTask(LandscapeContext context, File sound) {
            this.context = context;
            this.sound = sound;
        }

        public OceanSoundController getSoundController() {
            return soundController;
        }

        @Override
        protected void doStart() {
            if (context.soundManager == null || !sound.isFile()) {
                errorFinish(new RsError("error", "No ocean sound"));
                return;
            }
            soundController = new OceanSoundController(context, sound);
            done();
        }
    }
}
