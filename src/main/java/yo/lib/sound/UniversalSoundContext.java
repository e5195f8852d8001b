package yo.lib.sound;

import java.util.ArrayList;
import java.util.List;

import app.ui.context.LandscapeContext;
import media.sound.player.LoopingSoundPlayer;
import rs.lib.mp.sound.SoundManager;
import rs.lib.mp.time.TimerQueue;

/**
 * What a landscape's sound controllers share: the sound manager, the values they read from the
 * landscape context ({@link #readLandscapeContext}) and the players, paused together while the
 * landscape doesn't play.
 */
public class UniversalSoundContext {
    public final SoundManager manager;
    public final LandscapeContext landscapeContext;
    public TimerQueue timerQueue;
    /** Air temperature (°C, NaN when unknown), wind speed (m/s) and season, as last read. */
    public float tem = Float.NaN;
    public float windSpeed;
    public String seasonId;
    private final List<LoopingSoundPlayer> players = new ArrayList<>();
    private boolean play = true;

    public UniversalSoundContext(SoundManager manager, LandscapeContext landscapeContext) {
        this.manager = manager;
        this.landscapeContext = landscapeContext;
    }

    public void readLandscapeContext() {
        tem = landscapeContext.getTemperature();
        windSpeed = landscapeContext.getWindSpeed();
        seasonId = landscapeContext.getSeasonState().getSeasonId();
    }

    public void add(LoopingSoundPlayer player) {
        players.add(player);
        player.setPaused(!play);
    }

    public void setPlay(boolean play) {
        this.play = play;
        for (LoopingSoundPlayer p : players) {
            p.setPaused(!play);
        }
    }

    public void dispose() {
        for (LoopingSoundPlayer p : players) {
            p.dispose();
        }
        players.clear();
    }
}
